/*
 * Shows a merchant's escrow balance screen as one RecyclerView. Its rows are a hidden
 * pull-to-refresh row, a balance card, a withdraw button, a row of four navigation shortcuts, a
 * caption, an embedded shop media layout and a filler row. loadEscrowBalance fetches the balance
 * at creation, on a completed pull and on two in-app notification tags. Its callback fills the
 * balance card, refreshes transactions and restarts the "updated ago" ticker in the action bar.
 * The custom layout manager and PullRecyclerView share viewOffset and the pull flags to damp
 * overscroll, drive the pull drawable and decide on release whether to reload. NestedFrameLayout
 * paints the coloured header behind the list and splits nested scrolling between the outer list
 * and the media layout's inner list.
 */
package plus.marketplace;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.CameraScanActivity;
import org.telegram.ui.Cells.EmptyCell;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.PullForegroundDrawable;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.SizeNotifierFrameLayout;
import org.telegram.ui.Components.TypefaceSpan;

import plus.cells.dynamic.SimpleActionCell;
import plus.cells.dynamic.ThemeInfo;
import plus.components.AnimatedInfoView;
import plus.marketplace.component.ShopMediaLayoutProfile;
import plus.marketplace.utils.ShopUtils;
import plus.net.ServicesDataController;
import plus.net.ServicesModel;
import plus.utils.AppUtils;

public class MarketProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private View paddingView;
    private BalanceCell balanceCell;
    /**
     * Last successful balance response. It stays null until the first load succeeds, and
     * onBindViewHolder skips binding the balance row while it is null.
     */
    private ServicesModel.EscrowBalance merchantBalances;

    /**
     * Ids of balance requests still in flight. loadEscrowBalance adds each id after issuing the
     * request, and its callback removes it again.
     */
    private ArrayList reqIds = new ArrayList<Integer>();
    /**
     * Set in onFragmentDestroy so that a balance response arriving after destruction returns
     * before touching any views.
     */
    private boolean destroyed;

    /**
     * Adapter positions assigned by updateRowsIds. A value of -1 means the row is absent, which
     * getItemViewType then never matches.
     */
    private int paddingRow;
    private int balanceRow;
    private int buttonRow;
    private int productSecRow;
    private int productRow;
    private int emptyRow;
    private int shopActionSecRow;
    private int gridItemsRow;

    private int rowCount;
    private SimpleTextView statusTextView;
    /**
     * Server time of the last successful load, in the same units as
     * getConnectionsManager().getCurrentTime(). Zero makes updateTime show the "updating" text
     * instead of an age.
     */
    private long lastUpdateTime;

    private PullForegroundDrawable pullForegroundDrawable;

    /**
     * Vertical translation applied to every list child during an overscroll pull. It is read by
     * the list, the layout manager, the header painter and the pull drawable. Being static, it is
     * one value for every instance of this class.
     */
    public static float viewOffset;

    private ListAdapter listAdapter;
    private PullRecyclerView listView;

    private GradientDrawable backgroundDrawable;
    private Paint blackPaint = new Paint();
    /**
     * Corner radii for backgroundDrawable in GradientDrawable's eight-value order. Only the first
     * four values, the top-left and top-right corners, are ever non-zero.
     */
    private float [] radii;

    private LinearLayoutManager layoutManager;

    private ShopMediaLayoutProfile shopMediaLayout;
    /**
     * True while the media layout row is attached to the window. Nested scrolling and
     * checkListViewScroll touch shopMediaLayout only while this is set.
     */
    private boolean shopMediaLayoutAttached;

    /**
     * Pull state shared by the layout manager and the touch handler. canShowHiddenPull means the
     * row is past the release threshold. startArchivePullingTime is when the current pull began, 0
     * when none. wasPulled means the last release triggered a reload.
     */
    private boolean canShowHiddenPull;
    private long startArchivePullingTime;
    private boolean wasPulled;

    /**
     * Updated whenever the media layout's tab changes, and true only while tab 0 is selected.
     */
    private boolean isSwipeBackEnabled;

    /**
     * Fixed-height card that shows the balance in large type above a smaller label. The label
     * shows the locked escrow amount when there is one.
     */
    private static class BalanceCell extends FrameLayout {

        private SimpleTextView valueTextView;
        private TextView yourBalanceTextView;
        private Typeface defaultTypeFace;

        public BalanceCell(Context context) {
            super(context);

            valueTextView = new SimpleTextView(context);
            valueTextView.setTextColor(Theme.getColor(Theme.key_chats_actionIcon));
            valueTextView.setTextSize(41);
            valueTextView.setDrawablePadding(AndroidUtilities.dp(7));
            valueTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            valueTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 16, 35, 0, 0));

            yourBalanceTextView = new TextView(context);
            yourBalanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            yourBalanceTextView.setTextColor(Theme.getColor(Theme.key_chats_actionIcon));
            defaultTypeFace = yourBalanceTextView.getTypeface();
            addView(yourBalanceTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 90, 0, 0));

            setWillNotDraw(false);
        }

        /**
         * Forces the full given width and an exact 168dp height, so the card never sizes itself to
         * its text.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(168), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * Renders a balance, or blanks the card when given null. For a formatted value such as
         * "12.50", the characters after the first dot are redrawn in the label's default typeface
         * at 27dp, so the fraction looks smaller than the whole part.
         */
        public void setBalance(ServicesModel.EscrowBalance balances) {

            if (balances != null) {

                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(ShopUtils.formatCurrency(balances.balance));
                int idx = TextUtils.indexOf(stringBuilder, '.');
                if (idx >= 0) {
                    stringBuilder.setSpan(new TypefaceSpan(defaultTypeFace, AndroidUtilities.dp(27)), idx + 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                valueTextView.setText(stringBuilder);

                // Undoes the 4dp left shift applied in the null branch, so a card reused after an
                // empty state is centred again.
                valueTextView.setTranslationX(0);

                yourBalanceTextView.setVisibility(VISIBLE);

                // When part of the balance is escrowed, the label uses the locked-balance string.
                // Its first '*' character is drawn as a lock icon through the ImageSpan below.
                if (balances.escrowed_balance > 0) {
                    String text = LocaleController.formatString("WalletLockedBalance", R.string.WalletLockedBalance, ShopUtils.formatCurrency(balances.escrowed_balance));
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    int index = text.indexOf('*');
                    if (index >= 0) {
                        ssb.setSpan(new ImageSpan(getContext(), R.drawable.ic_lock_header, ImageSpan.ALIGN_BOTTOM) {
                            @Override
                            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                                Drawable b = getDrawable();
                                canvas.save();

                                // Centres the icon in the line's top-to-bottom span instead of
                                // using the span's bottom alignment. For example, top 0, bottom 40
                                // and an icon 24 high give 20 - 12 = 8.
                                int transY  = (bottom - top) / 2 - b.getBounds().height() / 2;

                                canvas.translate(x, transY);
                                b.draw(canvas);
                                canvas.restore();
                            }
                        }, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    yourBalanceTextView.setText(ssb);
                } else {
                    yourBalanceTextView.setText(LocaleController.getString("WalletYourBalance", R.string.WalletYourBalance));
                }
            } else {
                // The null case clears the value, nudges it 4dp left and removes the label from
                // layout entirely.
                valueTextView.setText("");
                valueTextView.setTranslationX(-AndroidUtilities.dp(4));
                yourBalanceTextView.setVisibility(GONE);
            }
        }
    }

    /**
     * Plain data holder for one shortcut. Its id, not its list position, selects the destination
     * in GridItemLayout's click handler.
     */
    public static class GridItem {
        public String name;
        public int res;
        public int id,color;
        public boolean enabled;
        public GridItem(String name,int id,int res,int color,boolean enabled) {
            this.name=name;
            this.id=id;
            this.res=res;
            this.color=color;
            this.enabled=enabled;
        }
    }
    /**
     * List that owns the pull-to-refresh behaviour. It keeps every child translated by viewOffset,
     * hides the pull row on first layout, and on release decides whether to reload and animates
     * the offset back to zero.
     */
    public class PullRecyclerView extends RecyclerListView {

        public PullRecyclerView(Context context) {
            super(context);
        }

        /**
         * Stores the offset in the shared static field and moves every current child. It also
         * invalidates fragmentView, because NestedFrameLayout.onDraw places the header using the
         * same offset.
         */
        public void setViewsOffset(float ty) {
            viewOffset = ty;
            for (int i = 0, N = getChildCount(); i < N; i++) {
                View view = getChildAt(i);
                view.setTranslationY(viewOffset);
            }
            invalidate();
            fragmentView.invalidate();
        }

        public float getViewOffset() {
            return viewOffset;
        }

        private boolean ignoreLayout;

        private boolean firstLayout = true;

        /**
         * On the first measure after an adapter is set, scrolls to position 1 so the pull row at
         * position 0 starts off screen. ignoreLayout swallows the requestLayout that this scroll
         * triggers while measuring is already under way.
         */
        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            if (firstLayout) {
                ignoreLayout = true;

                    layoutManager.scrollToPositionWithOffset(1, 0);

                ignoreLayout = false;
                firstLayout = false;
            }
            super.onMeasure(widthSpec, heightSpec);
        }

        @Override
        public void requestLayout() {
            if (ignoreLayout) {
                return;
            }
            super.requestLayout();
        }

        /**
         * Resetting firstLayout makes a newly set adapter also open with the pull row hidden.
         */
        @Override
        public void setAdapter(Adapter adapter) {
            super.setAdapter(adapter);
            firstLayout = true;
        }

        /**
         * Children added while an overscroll is active take the current offset at once, so they
         * line up with the views already shifted.
         */
        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            super.addView(child, index, params);
            child.setTranslationY(viewOffset);
        }

        /**
         * A removed view loses its translation, so it is not shifted if it is shown again
         * elsewhere.
         */
        @Override
        public void removeView(View view) {
            super.removeView(view);
            view.setTranslationY(0);
        }

        /**
         * The overscroll graphic is drawn only while the list is displaced. Without the check it
         * would paint over a list at rest.
         */
        @Override
        public void onDraw(Canvas c) {
            if (pullForegroundDrawable != null && viewOffset != 0) {
                pullForegroundDrawable.drawOverScroll(c);
            }
            super.onDraw(c);
        }

        /**
         * On touch down, overscroll is enabled again. If the previous release triggered a reload,
         * the flags are cleared and the drawable is told not to show, so the next pull starts
         * fresh.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int action = e.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                if (wasPulled) {
                    wasPulled = false;
                    if (pullForegroundDrawable != null) {
                        pullForegroundDrawable.doNotShow();
                    }
                    canShowHiddenPull = false;
                }
            }

            boolean result = super.onTouchEvent(e);

            // On release, if the pull row is the first visible item, the list scrolls by that
            // row's visible bottom edge so the row slides out of view whichever way the release is
            // judged.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                int pos = layoutManager.findFirstVisibleItemPosition();
                if (pos == 0) {
                    View pulledView = layoutManager.findViewByPosition(pos);
                    if (pulledView != null) {

                        // Release threshold is 85% of the 72dp row. At density 2, pOffset =
                        // (int)(144 * 0.85) = 122 px, so a row showing 130 px after 300 ms of
                        // pulling triggers a reload. A pull shorter than 200 ms never does.
                        int pOffset = (int) (AndroidUtilities.dp(72) * .85f);

                        int offset = pulledView.getTop() + pulledView.getMeasuredHeight();

                        long timeElapsed = System.currentTimeMillis() - startArchivePullingTime;

                        listView.smoothScrollBy(0, offset, CubicBezierInterpolator.EASE_OUT_QUINT);
                        if (offset < pOffset || timeElapsed < 200) {
                        } else {
                            // Marks the pull as handled and stops the pending ticker. Zeroing
                            // lastUpdateTime makes updateTime(false) show the "updating" text
                            // without rescheduling, and the load's own callback later restarts the
                            // ticker.
                            wasPulled = true;
                            AndroidUtilities.cancelRunOnUIThread(updateTimeRunnable);
                            lastUpdateTime = 0;

                            loadEscrowBalance();

                            updateTime(false);
                        }

                        // Animates the translation back to zero with scrolling disabled until the
                        // end. The duration shrinks with the stretch: a full overscroll takes 350
                        // - 120 = 230 ms and a tiny one close to 350 ms.
                        if (viewOffset != 0) {
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(viewOffset, 0);
                            valueAnimator.addUpdateListener(a -> listView.setViewsOffset((Float) a.getAnimatedValue()));
                            valueAnimator.setDuration((long) ((350f - (viewOffset / PullForegroundDrawable.getMaxOverscroll()) * 120f)));
                            valueAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
                            listView.setScrollEnabled(false);
                            valueAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    listView.setScrollEnabled(true);
                                }
                            });
                            valueAnimator.start();
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Starts the first balance load before any view exists. If it completes before createView,
     * balanceCell is still null, so the callback only rebuilds the rows. The observer added here
     * is removed in onFragmentDestroy.
     */
    @Override
    public boolean onFragmentCreate() {
        loadEscrowBalance();
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didReceiveInAppNotification);
        return super.onFragmentCreate();
    }

    /**
     * The destroyed flag plus the cancelled ticker keep late callbacks and the minute timer from
     * touching views of a destroyed fragment.
     */
    @Override
    public void onFragmentDestroy() {
       NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didReceiveInAppNotification);
        destroyed = true;
        AndroidUtilities.cancelRunOnUIThread(updateTimeRunnable);
        if (shopMediaLayout != null) shopMediaLayout.onDestroy();
        super.onFragmentDestroy();
    }

    /**
     * args[0] is cast to String as the notification tag. Only the two escrow result tags, success
     * and failure alike, trigger a reload, and every other tag is ignored.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didReceiveInAppNotification) {
            String tag = (String) args[0];
            boolean load = false;
            if (tag.equals("HULUESCROW_SUCCESS")) {
                load = true;
            } else if (tag.equals("HULUESCROW_FAILURE")) {
                load = true;
            }
            if (load) {
                loadEscrowBalance();
            }
        }
    }

    /**
     * Vertical shortcut cell: a 50dp card with rounded corners holding a centred 25dp icon, with a
     * small single-line label below it.
     */
    private static class RoundedButtonCell extends SimpleActionCell {
        ImageView iv, mt;
        TextView tv;
        CardView cardView;

        public RoundedButtonCell(Context context) {
            super(context);
            // Zero width with weight 1 lets sibling cells in a LinearLayout share the row width
            // evenly.
            setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
            setPadding(dp(8), dp(8), dp(8), dp(8));
            setGravity(Gravity.CENTER);
            setOrientation(1);
            cardView = new CardView(context);
            cardView.setLayoutParams(new LinearLayout.LayoutParams(dp(50), dp(50)));
            cardView.setCardElevation(0);
            cardView.setRadius(dp(10));
            RelativeLayout rl = new RelativeLayout(context);
            rl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mt = new ImageView(context);
            mt.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mt.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv = new ImageView(context);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(dp(25), dp(25));
            lp1.setMargins(0, dp(5), 0, 0);
            lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv.setLayoutParams(lp1);
            tv = new TextView(context);
            ViewGroup.MarginLayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(0, dp(5), 0, 0);
            tv.setLayoutParams(lp2);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setGravity(Gravity.CENTER);
            tv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            addView(cardView);
            cardView.addView(rl);
            rl.addView(mt);
            rl.addView(iv);
            addView(tv);
        }

        /**
         * Tints the icon with the avatar text colour using SRC_ATOP, so the icon's shape stays but
         * its colour is replaced. requireNonNull throws NullPointerException if the resource id
         * does not resolve to a drawable.
         */
        public void setData(String text, int icon, int color, int i) {
            tv.setText(text);
            tv.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            Drawable logo = ContextCompat.getDrawable(getContext(), icon);
            Objects.requireNonNull(logo);
            logo.setColorFilter(Theme.getColor(Theme.key_avatar_text), PorterDuff.Mode.SRC_ATOP);
            iv.setBackground(logo);
            cardView.setCardBackgroundColor(color);
            cardView.setRadius(dp(10));
        }

        @Override
        public ThemeInfo getTheme() {
            // Supplies SimpleActionCell with a ThemeInfo built from the dialog blue at 0.15
            // through AppUtils.getTransparentColor, together with 25dp.
            return new ThemeInfo(AppUtils.getTransparentColor(Theme.getColor(Theme.key_dialogTextBlue), 0.15f), dp(25));
        }

    }
    /**
     * One horizontal row with one equal-weight tappable frame per item from getGridItems. Each
     * frame is tagged with its GridItem, and the click handler reads that tag.
     */
    private class GridItemLayout extends LinearLayout {

        public GridItemLayout(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);

            List<GridItem> items = getGridItems();
            // The weight sum equals the item count, and each frame has weight 1, so every item
            // gets an equal share of the width.
            this.setWeightSum(items.size());
            for (int i = 0; i < items.size(); i++) {
                GridItem item = items.get(i);
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setTag(item);
                frameLayout.setBackground(Theme.getSelectorDrawable(true));
                frameLayout.setOnClickListener(view -> {
                    // Destinations by id: 1 opens purchases, 2 opens statistics with an empty
                    // Bundle, 3 opens the shop list and 4 opens offers. Any other id does nothing.
                    int _id=((GridItem) view.getTag()).id;
                    switch (_id) {
                        case 1:
                            presentFragment(new PurchasesProfileActivity());
                            break;
                        case 4:
                            presentFragment(new OffersActivity());
                            break;
                        case 3:
                            presentFragment(new ShopListFragment());
                            break;
                        case 2:
                            Bundle args = new Bundle();
                            ShopStatisticFragment fragment = new ShopStatisticFragment(args);
                            presentFragment(fragment);
                            break;
                    }
                });
                this.addView(frameLayout, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1, Gravity.CENTER, 0, 10, 0, 10));
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                RoundedButtonCell buttonCell = new RoundedButtonCell(context);
                buttonCell.setData(item.name, item.res, item.color, i);
                frameLayout.addView(buttonCell, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
            }
        }
    }

    /**
     * Fixes the left-to-right order of the shortcuts: offers, purchases, insights, shops. The ids
     * do not follow this order. Arrays.asList returns a fixed-size list, so callers cannot add or
     * remove items.
     */
    public List<GridItem> getGridItems() {
        return Arrays.asList(
                new GridItem(Offer, 4, R.drawable.ic_offer, Theme.getColor(Theme.key_chats_actionBackground),true),
                new GridItem(Purchases,1,R.drawable.ic_purchases,Theme.getColor(Theme.key_chats_actionBackground),true),
                new GridItem(Insights,2,R.drawable.msg_stats,Theme.getColor(Theme.key_chats_actionBackground),true),
                new GridItem(Shop,3,R.drawable.ic_store,Theme.getColor(Theme.key_chats_actionBackground),true)
        );
    }


    /**
     * Root view of the fragment. It paints the action-bar-coloured header and the white sheet with
     * rounded corners behind the list, and it acts as nested scrolling parent so scroll distance
     * can pass between the outer list and the media layout's inner list.
     */
    private class NestedFrameLayout extends SizeNotifierFrameLayout implements NestedScrollingParent3 {

        private NestedScrollingParentHelper nestedScrollingParentHelper;

        public NestedFrameLayout(Context context) {
            super(context);
            nestedScrollingParentHelper = new NestedScrollingParentHelper(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * After every layout the media layout's visible height is recalculated, because its top
         * inside the list may have moved.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            checkListViewScroll();
            needLayout();
        }

        /**
         * Paints behind the list. top is the bottom of row 1, the balance card, or 0 when that row
         * is not laid out, and it is shifted by viewOffset. The header is filled down to top +
         * 6dp, and the white sheet starts at top - 7dp, so its rounded corners sit over header
         * colour.
         */
        @Override
        public void onDraw(Canvas canvas) {

            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(1);
            int top = holder != null ? holder.itemView.getBottom() : 0;
            float rad = dp(13);
            // When the header is shorter than the 13dp radius, the radius shrinks to equal top.
            // For example, top = 5dp gives 13dp * 5dp / 13dp = 5dp, so the corners never exceed
            // the visible header.
            if (top < rad) {
                rad *= (float) (top) / rad;
            }
            top += viewOffset;
            radii[0] = radii[1] = radii[2] = radii[3] = rad;
            canvas.drawRect(0,0,getMeasuredWidth(), top + AndroidUtilities.dp(6), blackPaint);

            backgroundDrawable.setBounds(0, top - AndroidUtilities.dp(7), getMeasuredWidth(), getMeasuredHeight());
            backgroundDrawable.draw(canvas);
        }

        /**
         * Returning false tells the framework the overlapping children need no offscreen layer
         * when alpha is applied.
         */
        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            nestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
        }

        @Override
        public void onStopNestedScroll(View target, int type) {
            nestedScrollingParentHelper.onStopNestedScroll(target);
        }

        @Override
        public void onStopNestedScroll(View target) {

        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

        }

        /**
         * When the outer list has leftover scroll and the media layout has reached the very top
         * (getTop() == 0), the leftover goes to the inner list and is reported as consumed.
         */
        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
            if (target == listView && shopMediaLayoutAttached) {
                RecyclerListView currentListView = shopMediaLayout.getCurrentListView();
                int padding = shopMediaLayout.getTop();
                if (padding == 0) {
                    consumed[1] = dyUnconsumed;
                    currentListView.scrollBy(0, dyUnconsumed);
                }
            }
        }

        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {

            return super.onNestedPreFling(target, velocityX, velocityY);
        }

        /**
         * Accepts only vertical nested scrolls, and only while the media row exists.
         */
        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            return productRow != -1 && axes == ViewCompat.SCROLL_AXIS_VERTICAL;
        }

        /**
         * Runs before the outer list scrolls. When scrolling toward the top with the media layout
         * at or above the top, the inner list scrolls first until it is back at its start. The
         * search-field branches adjust how much distance the outer list receives.
         */
        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            if (target == listView && productRow != -1) {
                if (shopMediaLayoutAttached) {
                    boolean searchVisible = actionBar.isSearchFieldVisible();
                    int padding = shopMediaLayout.getTop();
                    if (dy < 0) {
                        boolean scrolling = false;
                        if (padding <= 0) {
                            RecyclerListView mediaListView = shopMediaLayout.getCurrentListView();
                            LinearLayoutManager mediaLayoutManager = (LinearLayoutManager) mediaListView.getLayoutManager();
                            int position = mediaLayoutManager.findFirstVisibleItemPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                RecyclerView.ViewHolder holder = mediaListView.findViewHolderForAdapterPosition(position);
                                int top = holder != null ? holder.itemView.getTop() : -1;
                                int paddingTop = mediaListView.getPaddingTop();
                                if (top != paddingTop || position != 0) {
                                    scrolling = true;
                                    // Away from item 0, the whole dy is consumed. At item 0,
                                    // consumption is capped by the distance left to its start: top
                                    // -30, paddingTop 0 and dy -100 consume max(-100, -30) = -30.
                                    consumed[1] = position != 0 ? dy : Math.max(dy, top - paddingTop);
                                    mediaListView.scrollBy(0, dy);
                                }
                            }
                        }
                        if (searchVisible) {
                            // With search visible and the media layout pushed above the top, only
                            // part of dy is consumed, leaving enough to bring it back. For padding
                            // -20 and dy -50, consumed is -50 - (-20) = -30. Otherwise all of dy
                            // is consumed.
                            if (!scrolling && padding < 0) {
                                consumed[1] = dy - Math.max(padding, dy);
                            } else {
                                consumed[1] = dy;
                            }
                        }
                    } else {
                        // Scrolling down with search visible consumes all of dy and applies it to
                        // the inner list. When padding > 0 the expression yields 0, so nothing is
                        // consumed and the inner list stays put.
                        if (searchVisible) {
                            RecyclerListView mediaListView = shopMediaLayout.getCurrentListView();
                            consumed[1] = dy;
                            if (padding > 0) {
                                consumed[1] = dy - Math.min(dy, dy);
                            }
                            if (consumed[1] > 0) {
                                mediaListView.scrollBy(0, consumed[1]);
                            }
                        }
                    }
                }
            }
        }

    }

    public RecyclerListView getListView() {
        return listView;
    }

    /**
     * Builds the action bar with a back button, a QR scan item and a status line for the "updated
     * ago" text. Before each measure, the status line's top margin is set to the current status
     * bar height.
     */
    private ActionBar createAction(Context context) {
        ActionBar actionBar = new ActionBar(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (statusTextView != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) statusTextView.getLayoutParams();
                    layoutParams.topMargin = AndroidUtilities.statusBarHeight;
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        actionBar.setWillNotDraw(false);
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_chats_actionBackground));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);

        actionBar.setTitleColor(Theme.getColor(Theme.key_chats_actionIcon));
        actionBar.setItemsColor(Theme.getColor(Theme.key_chats_actionIcon), false);
        actionBar.setItemsBackgroundColor(Theme.getColor(Theme.key_chats_actionPressedBackground), false);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button and 1 is the QR item. The scanner's processQr returns
                // false, and every text found is passed to ShopUtils.processText with this
                // fragment.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    CameraScanActivity.showAsSheet(MarketProfileActivity.this, true, 1, new CameraScanActivity.CameraScanActivityDelegate() {
                        @Override
                        public boolean processQr(String link, Runnable onLoadEnd) {
                            return false;
                        }

                        @Override
                        public void didFindQr(String link) {
                            ShopUtils.processText(MarketProfileActivity.this, link);
                        }
                    });
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(1, R.drawable.msg_qrcode);
        statusTextView = new SimpleTextView(context);
        statusTextView.setTextSize(14);
        statusTextView.setGravity(Gravity.CENTER);
        statusTextView.setTextColor(Theme.getColor(Theme.key_chats_actionIcon));

        actionBar.addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.BOTTOM | Gravity.LEFT, 48, 0, 48, 0));
        actionBar.setCastShadows(false);
        return actionBar;
    }

    @Override
    public ActionBar createActionBar(Context context) {
        return createAction(context);
    }

    /**
     * Assigns a fixed row order: pull row 0, balance 1, withdraw button 2, shortcuts 3, caption 4,
     * media layout 5, filler 6, so rowCount is 7. PullRecyclerView's first scroll to position 1
     * and NestedFrameLayout's header both rely on the balance row being at position 1.
     */
    private void updateRowsIds() {
        int position = 0;
        paddingRow = position++;
        balanceRow = position++;
        buttonRow = position++;
        shopActionSecRow = -1;
        gridItemsRow = position++;
        productSecRow = position++;
        productRow = position++;
        emptyRow = position++;

        rowCount = position;

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the view tree. Any earlier media layout is destroyed first, because this method can
     * run again and the adapter hands out the single shopMediaLayout instance.
     */
    @Override
    public View createView(Context context) {
        updateRowsIds();

        if (shopMediaLayout != null) shopMediaLayout.onDestroy();
        shopMediaLayout = new ShopMediaLayoutProfile(context, this) {
            @Override
            protected void onSelectedTabChanged() {
                isSwipeBackEnabled = shopMediaLayout.getSelectedTab() == 0;
            }
        };
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT);
        shopMediaLayout.setLayoutParams(layoutParams);

        Theme.createProfileResources(context);

        // The pull drawable shows the two refresh prompts and reads the list's current offset
        // through getViewOffset.
        pullForegroundDrawable = new PullForegroundDrawable(
                LocaleController.getString("WalletSwipeToRefresh", R.string.WalletSwipeToRefresh),
                LocaleController.getString("WalletReleaseToRefresh", R.string.WalletReleaseToRefresh)) {
            @Override
            protected float getViewOffset() {
                return listView.getViewOffset();
            }
        };
        pullForegroundDrawable.setColors(Theme.key_chats_archivePullDownBackground, Theme.key_actionBarDefault);
        pullForegroundDrawable.showHidden();
        pullForegroundDrawable.setWillDraw(true);
        blackPaint.setColor(Theme.getColor(Theme.key_chats_actionBackground));
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        int rad = dp(13);
        // Only the top corners are rounded. The bottom four values are zero because the sheet runs
        // to the bottom of the screen.
        radii = new float[] {rad, rad, rad, rad, 0, 0, 0, 0};
        backgroundDrawable.setCornerRadii(radii);
        backgroundDrawable.setColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        fragmentView = new NestedFrameLayout(context);
        fragmentView.setWillNotDraw(false);

        SizeNotifierFrameLayout contentView = (SizeNotifierFrameLayout) fragmentView;

        listAdapter = new ListAdapter(context);

        listView = new PullRecyclerView(context);
        listView.setItemAnimator(null);
        listView.setAdapter(listAdapter);

        listView.setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            // Rewrites every vertical scroll. It keeps the pull row hidden during flings, damps
            // dragging into the pull row, converts extra drag into viewOffset, and updates the
            // pull drawable's progress, colour and haptics.
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                boolean pullingDown = listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING;
                int currentDy = dy;
                if (dy < 0) {
                    listView.setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
                    int position = layoutManager.findFirstVisibleItemPosition();
                    int firstVisibleItemPosition = position;
                    // A pull row showing at most 1dp counts as hidden, so the next row is treated
                    // as first visible.
                    if (position == 0) {
                        View view = layoutManager.findViewByPosition(position);
                        if (view != null && view.getBottom() <= AndroidUtilities.dp(1)) {
                            firstVisibleItemPosition = position + 1;
                        }
                    }
                    // For flings and programmatic scrolls, upward movement is capped at the
                    // distance left to the top of row 1. With row 1 first at top -50, canScroll is
                    // 50, so a fling of -200 becomes -50 and stops before the pull row appears.
                    // Each further row adds 72dp + 1.
                    if (!pullingDown) {
                        View firstView = layoutManager.findViewByPosition(firstVisibleItemPosition);
                        int h = AndroidUtilities.dp(72) + 1;
                        int canScroll = -firstView.getTop() + (firstVisibleItemPosition - 1) * h;
                        if (canScroll < Math.abs(dy)) {
                            currentDy = -canScroll;
                        }
                    } else if (firstVisibleItemPosition == 0) {
                        View pullingDownView = layoutManager.findViewByPosition(firstVisibleItemPosition);
                        float offset = (float) pullingDownView.getTop() / pullingDownView.getMeasuredHeight() + 1f;
                        offset = offset > 1 ? 1 : offset;
                        listView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                        float k = 0.45f - 0.25f * offset;
                        currentDy = (int) (dy * k);
                        if (currentDy > -1) currentDy = -1;
                    }
                }
                // Dragging back up while displaced first reduces the offset. Offset 30 and dy 10
                // leave offset 20 and no list scroll. If dy exceeds the offset, the offset becomes
                // 0 and the list is scrolled by the negative remainder.
                if (viewOffset != 0 && dy > 0 && pullingDown) {
                    float newOffset = (int) viewOffset - dy;
                    if (newOffset < 0) {
                        currentDy = (int) newOffset;
                        newOffset = 0;
                    } else {
                        currentDy = 0;
                    }
                    listView.setViewsOffset(newOffset);
                }
                int result = super.scrollVerticallyBy(currentDy, recycler, state);
                if (pullForegroundDrawable != null) {
                    pullForegroundDrawable.scrollDy = result;
                }
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                View pullingDownView = firstVisible == 0 ? layoutManager.findViewByPosition(firstVisible) : null;

                // The pull row counts as being pulled once at least 4dp of it is showing. The pull
                // start time is recorded only once per pull.
                if (firstVisible == 0 && pullingDownView != null && pullingDownView.getBottom() >= dp(4)) {
                    if (startArchivePullingTime == 0)
                        startArchivePullingTime = System.currentTimeMillis();
                    if (pullForegroundDrawable != null) {
                        pullForegroundDrawable.showHidden();
                    }
                    float offset = (float) pullingDownView.getTop() / pullingDownView.getMeasuredHeight() + 1f;
                    offset = offset > 1 ? 1 : offset;
                    long timeDelta = System.currentTimeMillis() - startArchivePullingTime;
                    // Release becomes armed only past 85% visibility and after 220 ms. Each change
                    // of that state triggers one haptic tap and a colour change, unless the pull
                    // has already fired a reload.
                    boolean canShow = offset > 0.85f && timeDelta > 220;

                    if (canShowHiddenPull != canShow) {
                        canShowHiddenPull = canShow;
                        if (!wasPulled) {
                            listView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                            if (pullForegroundDrawable != null) {
                                pullForegroundDrawable.colorize(canShow);
                            }
                        }
                    }

                    // While dragging, distance the list could not scroll is turned into extra
                    // translation at 0.2 times dy, scaled by the room left before the maximum.
                    // From offset 0, dy -50 adds 10, and the factor reaches 0 at
                    // getMaxOverscroll().
                    if (currentDy - result != 0 && dy < 0 && pullingDown) {
                        float k = 1f - (viewOffset / PullForegroundDrawable.getMaxOverscroll());
                        float newOffset = viewOffset - dy * 0.2f * k;
                        listView.setViewsOffset(newOffset);
                    }

                    if (pullForegroundDrawable != null) {
                        pullForegroundDrawable.setPullProgress(offset);
                        pullForegroundDrawable.setListView(listView);
                    }

                } else {
                    startArchivePullingTime = 0;
                    canShowHiddenPull = false;
                    if (pullForegroundDrawable != null) {
                        pullForegroundDrawable.resetText();
                        pullForegroundDrawable.setPullProgress(0);
                        pullForegroundDrawable.setListView(listView);
                    }
                }
                if (pullingDownView != null) {
                    pullingDownView.invalidate();
                }
                return result;
            }
        });
        listView.setGlowColor(Theme.getColor(Theme.key_dialogScrollGlow));
        listView.setLayoutAnimation(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.setEmptyView(null);

        contentView.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Every scroll repaints the header and resizes the media layout's visible area.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                fragmentView.invalidate();
                checkListViewScroll();
            }
        });
        return this.fragmentView;
    }
    /**
     * Fixed labels for the shortcut grid, used as GridItem names.
     */
    private static final String Purchases="Purchases";
    private static final String Offer="Offers";
    private static final String Insights="Insights";
    private static final String Shop="Shops";
    /**
     * Looks up the position first, then removes by position. Passing the int id straight to remove
     * would be read as an index rather than as the boxed value.
     */
    private void removeReqId(int reqId) {
        int index = reqIds.indexOf(reqId);
        if (index != -1) {
            reqIds.remove(index);
        }
    }

    /**
     * Requests the balance. The id goes into a one-element array so the callback lambda can read
     * it after the call returns. A failed response changes nothing, and the status text keeps its
     * previous value.
     */
    private void loadEscrowBalance() {
        final int[] reqId = new int[]{0};
        reqId[0] = ServicesDataController.getInstance(currentAccount).loadEscrowBalance((response, error) -> {
            removeReqId(reqId[0]);
            if (destroyed) {
                return;
            }
            if (error == null) {
                merchantBalances = (ServicesModel.EscrowBalance) response;
                if (balanceCell != null) {
                    balanceCell.setBalance(merchantBalances);
                } else {
                    updateRowsIds();
                }
                if (shopMediaLayout != null) shopMediaLayout.forceRefreshTransactions();
                // Records the load time and shows "a few seconds ago", then schedules the minute
                // ticker.
                lastUpdateTime = getConnectionsManager().getCurrentTime();
                updateTime(true);
            }
        });
        reqIds.add(reqId[0]);
    }

    /**
     * Reposts itself through updateTime(true), giving a refresh every 60 seconds until it is
     * cancelled.
     */
    private Runnable updateTimeRunnable = () -> updateTime(true);

    /**
     * Formats the age of the last load: under 60 s "few seconds ago", under an hour in minutes,
     * under a day in hours, otherwise in days. Whole units are truncated, so 7300 s gives 7300 /
     * 3600 = 2 hours.
     */
    private void updateTime(boolean reschedule) {
        if (statusTextView != null) {
            if (lastUpdateTime == 0) {

                statusTextView.setText(LocaleController.getString("WalletUpdating", R.string.WalletUpdating));
            } else {
                int updatedAgo = (int) (getConnectionsManager().getCurrentTime() - lastUpdateTime);
                if (updatedAgo < 60) {
                    statusTextView.setText(LocaleController.getString("WalletUpdatedFewSecondsAgo", R.string.WalletUpdatedFewSecondsAgo));
                } else {
                    String amount;
                    if (updatedAgo < 60 * 60) {
                        amount = LocaleController.formatPluralString("Minutes", updatedAgo / 60);
                    } else if (updatedAgo < 60 * 60 * 24) {
                        amount = LocaleController.formatPluralString("Hours", updatedAgo / 60 / 60);
                    } else {
                        amount = LocaleController.formatPluralString("Days", updatedAgo / 60 / 60 / 24);
                    }
                    statusTextView.setText(LocaleController.formatString("WalletUpdatedTimeAgo", R.string.WalletUpdatedTimeAgo, amount));
                }
            }
        }
        if (reschedule) {
            AndroidUtilities.runOnUIThread(updateTimeRunnable, 60 * 1000);
        }
    }

    /**
     * Maps the row ids from updateRowsIds to view types and cells. It also reports when the shared
     * media layout is attached or detached.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;
        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only view type 4 counts as selectable.
            return holder.getItemViewType() == 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    view = new ShadowSectionCell(mContext);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    break;
                case 3: {
                    // A single shopMediaLayout instance serves the media row. A view can have only
                    // one parent, and adding one that still has a parent throws, so it is detached
                    // from any old parent first.
                    if (shopMediaLayout.getParent() != null) {
                        ViewGroup p2 = (ViewGroup) shopMediaLayout.getParent();
                        p2.removeView(shopMediaLayout);
                    }
                    view = shopMediaLayout;
                    break;
                }
                case 5:
                    view = new TextCell(mContext);
                    break;
                case 6:
                    view = new HeaderCell(mContext);
                    break;
                case 7:
                    view = new TextInfoPrivacyCell(mContext);
                    break;
                case 8:
                    view = new GridItemLayout(mContext);
                    view.setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                    break;
                case 11:
                    view = new View(mContext) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));
                        }
                    };
                    break;
                // Pull row: 72dp tall, drawn entirely by the pull drawable, which is told which
                // view to invalidate.
                case 12:
                    view = new View(mContext) {
                        @Override
                        protected void onDraw(Canvas canvas) {
                            pullForegroundDrawable.draw(canvas);
                        }

                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(AndroidUtilities.dp(72)), MeasureSpec.EXACTLY));

                        }
                    };
                    pullForegroundDrawable.setCell(view);
                    break;
                case 13:
                    view = balanceCell = new BalanceCell(mContext);
                    break;
                case 14:
                    // Filler row whose height is the fragment height minus all visible rows except
                    // the pull row and itself, never below 0. For a 2000 px fragment and 1500 px
                    // of rows, it is 500 px tall, so content always fills the screen.
                    view = paddingView = new View(mContext) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            int h = 0;
                            int count = listView.getChildCount();
                            int listviewHeight = listAdapter.getItemCount() - 1;
                            for (int a = 0; a < count; a++) {
                                View child = listView.getChildAt(a);
                                int position = listView.getChildAdapterPosition(child);
                                if (position == 0 || position == listviewHeight) {
                                    continue;
                                }
                                h += listView.getChildAt(a).getMeasuredHeight();
                            }
                            int padding = fragmentView.getMeasuredHeight() - h;
                            if (padding < 0) {
                                padding = 0;
                            }
                            setMeasuredDimension(listView.getMeasuredWidth(), padding);
                        }
                    };
                    break;
                case 15:
                    // The withdraw button opens the "not supported" dialog, and does so only while
                    // the fragment is attached to an activity.
                    view = new ButtonCell(mContext) {
                        @Override
                        protected void onWithdrawPressed() {
                            if (getParentActivity() == null) {
                                return;
                            }

                            showWithdrawNotSupportedYetAlert(MarketProfileActivity.this);
                        }

                    };
                    break;
                // Unknown types and type 0 fall back to an empty cell.
                default:
                case 0:
                    view = new EmptyCell(mContext);
                    break;
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 7:
                    // The caption is filled only at productSecRow. replaceTags processes the **
                    // markers around "Sales" and "Shops".
                    if (position == productSecRow) {
                        TextInfoPrivacyCell textCell = (TextInfoPrivacyCell) holder.itemView;
                        textCell.setBackgroundColor(Theme.getColor(Theme.key_dialogBackgroundGray));
                        textCell.setText(AndroidUtilities.replaceTags("All of your **Sales** from all of your **Shops**  will be shown here."));
                    }
                    break;
                case 8:
                    GridItemLayout g = (GridItemLayout) holder.itemView;
                    g.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 13:
                    BalanceCell benefitCell = (BalanceCell) holder.itemView;
                    // With no balance loaded yet, the cell is left as it is instead of being
                    // blanked.
                    if (merchantBalances != null) {
                        benefitCell.setBalance(merchantBalances);
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Each row position maps to one view type. Positions matching no row id fall through
            // to the superclass.
            if (position == shopActionSecRow) {
                return 1;
            } else if (position == productRow) {
                return 3;
            } else if (position == gridItemsRow) {
                return 8;
            } else if (position == balanceRow) {
                return 13;
            }
            if (position == paddingRow) {
                return 12;
            } else if (position == emptyRow) {
                return 14;
            } else if (position == buttonRow) {
                return 15;
            } else if (position == productSecRow) {
                return 7;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        /**
         * Attach and detach of the shared media layout drive shopMediaLayoutAttached, which nested
         * scrolling and checkListViewScroll check before using it.
         */
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (holder.itemView == shopMediaLayout) {
                shopMediaLayoutAttached = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder.itemView == shopMediaLayout) {
                shopMediaLayoutAttached = false;
            }
        }
    }

    /**
     * Row with a withdraw button and a send button. The send button is created hidden, so by
     * default only withdraw shows. Subclasses must implement onWithdrawPressed.
     */
    private abstract static class ButtonCell extends FrameLayout {
        private FrameLayout receiveButton;
        private SimpleTextView receiveTextView;
        private Drawable receiveDrawable;
        private FrameLayout sendButton;
        private SimpleTextView sendTextView;
        private Drawable sendDrawable;

        public ButtonCell(Context context) {
            super(context);
            receiveDrawable = context.getResources().getDrawable(R.drawable.ic_withdraw).mutate();
            receiveDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_chats_actionIcon), PorterDuff.Mode.MULTIPLY));
            sendDrawable = context.getResources().getDrawable(R.drawable.wallet_send).mutate();
            sendDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_actionBarDefaultIcon), PorterDuff.Mode.MULTIPLY));
            for (int a = 0; a < 2; a++) {
                FrameLayout button = new FrameLayout(context);
                button.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), Theme.getColor(Theme.key_chats_actionBackground), Theme.getColor(Theme.key_chats_actionPressedBackground)));
                addView(button, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 42, Gravity.TOP | Gravity.LEFT, a == 0 ? 32 : 16, 16, 0, 16));
                // One listener serves both buttons and tells them apart by comparing the clicked
                // view with receiveButton.
                button.setOnClickListener(v -> {
                    if (v == receiveButton) {
                        onWithdrawPressed();
                    } else {
                        onSendPressed();
                    }
                });

                SimpleTextView textView = new SimpleTextView(context);
                textView.setTextColor(Theme.getColor(Theme.key_chats_actionIcon));
                textView.setTextSize(14);
                textView.setDrawablePadding(AndroidUtilities.dp(6));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                if (a == 0) {
                    textView.setText("Withdraw".toUpperCase());
                    textView.setLeftDrawable(receiveDrawable);
                    receiveTextView = textView;
                    receiveButton = button;
                } else {
                    textView.setText(LocaleController.getString("WalletSend", R.string.WalletSend));
                    textView.setLeftDrawable(sendDrawable);
                    sendTextView = textView;
                    sendButton = button;
                    button.setVisibility(GONE);
                }
                button.addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
            }
        }

        /**
         * Sizes the buttons before measuring. With send visible, each gets (width - 80dp) / 2 and
         * send sits 48dp to the right of withdraw. Otherwise withdraw gets width - 64dp, which
         * with its 32dp left margin leaves 32dp on the right. The height is fixed at 80dp.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int sideWidth;
            if (sendButton.getVisibility() == View.VISIBLE) {
                sideWidth = (width - AndroidUtilities.dp(80)) / 2;
            } else {
                sideWidth = width - AndroidUtilities.dp(64);
            }
            LayoutParams leftLayoutParams = (LayoutParams) receiveButton.getLayoutParams();
            leftLayoutParams.width = sideWidth;
            LayoutParams rightLayoutParams = (LayoutParams) sendButton.getLayoutParams();
            rightLayoutParams.width = sideWidth;
            rightLayoutParams.leftMargin = sideWidth + AndroidUtilities.dp(48);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));
        }

        protected abstract void onWithdrawPressed();

        protected void onSendPressed() {

        }
    }

    /**
     * Tells the media layout how much of it is on screen: the list height minus its top. A 2000 px
     * list with the layout at 1200 gives 800. Nothing happens while the list has no children or
     * the layout is detached.
     */
    private void checkListViewScroll() {
        if (listView.getChildCount() <= 0) {
            return;
        }
        if (shopMediaLayoutAttached) {
            shopMediaLayout.setVisibleHeight(listView.getMeasuredHeight() - shopMediaLayout.getTop());
        }
    }

    private void needLayout() {

    }

    /**
     * Resumes the media layout and rebinds every row, so the balance and the other cells reflect
     * current data after returning to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (shopMediaLayout != null) shopMediaLayout.onResume();

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Static helper that shows a dialog with an animated info view, an empty title line and a
     * Continue button that dismisses it through the builder's dismiss runnable. It returns
     * silently if the fragment or its activity is null.
     */
    public static void showWithdrawNotSupportedYetAlert(BaseFragment fragment) {
        if (fragment == null || fragment.getParentActivity() == null) {
            return;
        }
        Activity activity = fragment.getParentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Runnable dismissRunnable = builder.getDismissRunnable();
        ViewGroup frameLayout = new FrameLayout(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                heightMeasureSpec = MeasureSpec.getSize(AndroidUtilities.dp(320));
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        builder.setView(frameLayout);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        AnimatedInfoView infoView = new AnimatedInfoView(activity, null, 1);
        infoView.title.setText("Comming Soon!");
        infoView.subtitle.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        infoView.subtitle.setText("Withdraw Not Supported!");
        linearLayout.addView(infoView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        TextView titleTextView = new TextView(activity);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleTextView.setLines(1);
        titleTextView.setMaxLines(1);
        titleTextView.setSingleLine(true);
        titleTextView.setText("");
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 16));
          TextView continueButton = new TextView(activity);
        continueButton.setTextColor(Theme.getColor(Theme.key_passport_authorizeText));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        continueButton.setGravity(Gravity.CENTER);
        continueButton.setMaxLines(1);
        continueButton.setText("Continue".toUpperCase());
        continueButton.setSingleLine();
        continueButton.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(32), Theme.getColor(Theme.key_passport_authorizeBackground), Theme.getColor(Theme.key_passport_authorizeBackgroundSelected)));
        continueButton.setPadding(dp(0), dp(16), dp(0), dp(16));
        continueButton.setEllipsize(TextUtils.TruncateAt.END);
        continueButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        linearLayout.addView(continueButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissRunnable.run();
            }
        });
        fragment.showDialog(builder.create());

    }
}
