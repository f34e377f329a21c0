/*
 * Shows a card, always 120dp tall, whose ViewPager swipes through one page per mini-app notice.
 * Each page shows a title, a two-line description and an animated sticker on the right. The
 * constructor copies the model list, and the private Adapter reads that shared list for its count
 * and pages. setPrimaryItem keeps the BottomPagesView dots on the current page and restarts the
 * visible page's sticker. Each page looks up its sticker set when attached, asks for it to load
 * when it is absent, and retries when diceStickersDidLoad reports the matching name.
 */
package plus.marketplace.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.BottomPagesView;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.NotiMiniAppModel;
import plus.utils.HulugramUtils;

@SuppressLint("ViewConstructor")
public class BannerIntroCell extends CardView {

    /**
     * Account index read once at construction. Every page uses it for its MediaDataController and
     * NotificationCenter lookups, so changing the selected account later does not affect an
     * existing card.
     */
    private final int currentAccount = UserConfig.selectedAccount;
    /**
     * Null until setDelegate is called. The cancel click checks for null, so taps before that do
     * nothing.
     */
    private Delegate delegate;

    public interface Delegate {
        void onCancel();
    }

    private final BottomPagesView bottomPages;
    /**
     * Backing list read by Adapter. Its size at construction also fixes the number of indicator
     * dots given to BottomPagesView.
     */
    private ArrayList<NotiMiniAppModel> notiMiniAppModels = new ArrayList<>();
    private final ViewPager viewPager;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * When cancel is true, a 48dp close icon is placed in the top-right corner. The models list is
     * copied here, so later edits to the caller's list are not seen unless setNotiMiniAppModels is
     * called.
     */
    public BannerIntroCell(Context context, boolean cancel, ArrayList<NotiMiniAppModel> notiMiniAppModels) {
        super(context);

        setCardElevation(AndroidUtilities.dp(1));
        setCardBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        setRadius(AndroidUtilities.dp(8));

        this.notiMiniAppModels = new ArrayList<>(notiMiniAppModels);

        if (cancel) {
            ImageView imageView = new ImageView(context);
            imageView.setOnClickListener(view -> {

            });
            imageView.setImageResource(R.drawable.msg_cancel);
            imageView.setColorFilter(Theme.getColor(Theme.key_dialogTextBlack), PorterDuff.Mode.MULTIPLY);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onCancel();
                    }
                }
            });
            addView(imageView, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.TOP));
        }

        // Each intercept call clears any earlier disallow request on the parent, so an enclosing
        // scroller can still take the gesture. The layout request on attach makes the pages
        // measure again after the pager is reattached.
        viewPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return super.onInterceptTouchEvent(ev);
            }

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                requestLayout();
            }
        };
        AndroidUtilities.setViewPagerEdgeEffectColor(viewPager, Theme.getColor(Theme.key_actionBarDefaultArchived));
        viewPager.setAdapter(new Adapter());
        viewPager.setPageMargin(0);
        // Keeps one page on each side alive. Together with the adapter's POSITION_NONE,
        // notifyDataSetChanged rebuilds these kept pages as well.
        viewPager.setOffscreenPageLimit(1);
        // Insets the pager 16dp from each side and 17dp from the bottom of the card. The dot strip
        // is added after it, so the FrameLayout draws the dots above the pager.
        addView(viewPager, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 16, 0, 16, 17));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
                // Passes the fractional scroll position so the dots slide between pages. For
                // example, i = 1 with an offset of 0.5 lies halfway between the second and third
                // dot.
                bottomPages.setPageOffset(i, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // State 0 is ViewPager.SCROLL_STATE_IDLE, so subclasses get false while a drag or
                // settle is in progress and true once it ends.
                toggleRefreshing(state == 0);

            }
        });


        // The dot count is fixed here from the constructor list. The page listener above only
        // reads bottomPages when scrolling happens, which is after the constructor has finished.
        bottomPages = new BottomPagesView(context, viewPager, notiMiniAppModels.size());
        bottomPages.setColor(Theme.key_chats_unreadCounterMuted, Theme.key_chats_actionBackground);
        addView(bottomPages, LayoutHelper.createFrame(33, 5, Gravity.LEFT | Gravity.BOTTOM, 16, 0, 0, 19));

    }

    /**
     * Keeps a reference to the caller's list rather than a copy. Because of POSITION_NONE, the
     * refresh rebuilds every live page from the new list.
     */
    public void setNotiMiniAppModels(ArrayList<NotiMiniAppModel> notiMiniAppModels) {
        this.notiMiniAppModels = notiMiniAppModels;
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Forwards invalidation to the dot strip so it redraws together with the card.
        bottomPages.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken as exactly the parent's offered size, and the height is forced to
        // exactly 120dp whatever the parent allows.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(120), MeasureSpec.EXACTLY));
    }

    /**
     * Hook for subclasses, called on every page-scroll state change with true only when the pager
     * is idle. It does nothing here.
     */
    protected void toggleRefreshing(boolean enabled) {

    }

    /**
     * Builds a fresh page for each position and tags it with that position, so setPrimaryItem can
     * find it again.
     */
    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return notiMiniAppModels.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every live page,
            // which is how new model data reaches pages that are already shown.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            IntroInnerCell cell = new IntroInnerCell(container.getContext(), notiMiniAppModels.get(position));
            cell.setTag(position);
            if (cell.getParent() != null) {
                ((ViewGroup) cell.getParent()).removeView(cell);
            }
            // Index 0 only sets the child order. ViewPager places each page by its own position
            // bookkeeping.
            container.addView(cell, 0);
            return cell;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a view matches its key
            // only when they are equal.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page also runs its onDetachedFromWindow, which removes its
            // diceStickersDidLoad observer.
            container.removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means no adapter state is saved, so after a restore the pager is
            // built from the current model list.
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls this during layout with the current position, so the dots follow the
            // settled page even without a scroll callback.
            bottomPages.setCurrentPage(position);
            // Finds the page by the Integer tag set in instantiateItem. findViewWithTag compares
            // tags with equals, so boxed positions match.
            View view = container.findViewWithTag(position);
            if (view instanceof IntroInnerCell) {
                BackupImageView imageView = ((IntroInnerCell) view).getStickerView();
                if (imageView != null) {
                    imageView.getImageReceiver().startAnimation();
                }
            }
        }
    }

    /**
     * One pager page. It registers for diceStickersDidLoad only while attached, and refreshes its
     * sticker on attach and on a matching load.
     */
    private class IntroInnerCell extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

        private NotiMiniAppModel notiMiniAppModel;
        private BackupImageView stickerView;
        private LinearLayout linearLayout;
        private TextView titleTextView;
        private TextView messageTextView;

        public IntroInnerCell(Context context, NotiMiniAppModel notiMiniAppModel) {
            super(context);

            this.notiMiniAppModel = notiMiniAppModel;

            stickerView = new BackupImageView(context);
            stickerView.setOnClickListener(view -> {
                stickerView.getImageReceiver().startAnimation();
            });
            addView(stickerView, LayoutHelper.createFrame(70, 70, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));

            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            titleTextView = new TextView(context);
            titleTextView.setTypeface(HulugramUtils.getRoboBoldTypeface());
            titleTextView.setTag(Theme.key_dialogTextBlack);
            titleTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            titleTextView.setGravity(Gravity.LEFT);
            titleTextView.setText(AndroidUtilities.replaceTags(notiMiniAppModel.title));
            linearLayout.addView(titleTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            messageTextView = new TextView(context);
            messageTextView.setTag(Theme.key_dialogTextBlack);
            messageTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            messageTextView.setGravity(Gravity.LEFT);
            // The description is cut to two lines, with an ellipsis at the end.
            messageTextView.setMaxLines(2);
            messageTextView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
            messageTextView.setText(AndroidUtilities.replaceTags(notiMiniAppModel.description));
            messageTextView.setEllipsize(TextUtils.TruncateAt.END);
            linearLayout.addView(messageTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The 102dp right margin keeps the text column clear of the 70dp sticker pinned to the
            // right edge.
            addView(linearLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 16, 102, 16));

        }

        public BackupImageView getStickerView() {
            return stickerView;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Only a visible page loads its sticker here. A hidden page waits until a later attach
            // or a matching load notification arrives while it is visible.
            if (getVisibility() == VISIBLE) {
                setSticker();
            }
            // Paired with the removal in onDetachedFromWindow, so pages destroyed by the pager
            // stop receiving notifications.
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.diceStickersDidLoad);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Pages use the same exact 120dp height as the card.
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(120), MeasureSpec.EXACTLY));
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.diceStickersDidLoad);
        }

        private void setSticker() {
            // Looks the set up by exact name first, then through the emoji-or-name lookup. If
            // neither finds it, or sticker_index is past the end of its documents, a load is
            // requested and the image is cleared until a notification calls setSticker again.
            TLRPC.messages_StickerSet set = MediaDataController.getInstance(currentAccount).getStickerSetByName(notiMiniAppModel.sticker_name);
            if (set == null) {
                set = MediaDataController.getInstance(currentAccount).getStickerSetByEmojiOrName(notiMiniAppModel.sticker_name);
            }
            // With 5 documents, sticker_index 4 is shown, while 5 falls through to the load
            // branch.
            if (set != null && set.documents.size() > notiMiniAppModel.sticker_index) {
                ImageLocation imageLocation = ImageLocation.getForDocument(set.documents.get(notiMiniAppModel.sticker_index));
                // "70_70" is the size filter matching the 70dp sticker view.
                stickerView.setImage(imageLocation, "70_70", "tgs", null, set);
                stickerView.getImageReceiver().setAutoRepeat(2);
            } else {
                // The last argument is true only when no set was found at all, and false when a
                // set was found but has too few documents.
                MediaDataController.getInstance(currentAccount).loadStickersByEmojiOrName(notiMiniAppModel.sticker_name, false, set == null);
                stickerView.setImageDrawable(null);
            }
        }

        @Override
        public void didReceivedNotification(int id, int account, Object... args) {
            if (id == NotificationCenter.diceStickersDidLoad) {
                // args[0] is the name of the loaded set. Only a visible page whose sticker_name
                // equals it retries setSticker.
                String name = (String) args[0];
                if (notiMiniAppModel != null) {
                    if (notiMiniAppModel.sticker_name.equals(name) && getVisibility() == VISIBLE) {
                        setSticker();
                    }
                }
            }
        }
    }
}
