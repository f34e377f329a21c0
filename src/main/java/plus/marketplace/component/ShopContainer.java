/*
 * Shows a header row with a "More" action above a horizontal strip of shop cards. Each card shows
 * an avatar, a name with an optional verified badge, an item and rating-count line and a five-star
 * row drawn on canvas. setField stores the remote and more-section values, sets the header, marks
 * the strip as loading and requests data from ShopDataController. A didRemoteDataLoaded reply is
 * accepted only when the remote name is "ui_shop_horizontal" and both the class guid and the field
 * key match, and setData then swaps in the list and hides the placeholder. Taps on cards and on
 * More are forwarded to the Delegate, and scroll-state changes go to the onScrollToHorizontal
 * hook.
 */
package plus.marketplace.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.CrossfadeDrawable;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.cells.HeaderMoreCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.utils.HulugramUtils;

@SuppressLint("ViewConstructor")
public class ShopContainer extends MarketSuperLayout implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Sent with each load request and compared with the reply's class guid, so replies meant for
     * other screens are ignored.
     */
    private int parentClassGuid;
    private HeaderMoreCell headerMoreCell;

    /**
     * Set by setField and cleared by any reply for this guid; setField does nothing while it is
     * set.
     */
    private boolean loading;

    private RecyclerListView listView;
    private ShopAdapter adapter;
    private LoadingView loadingLayout;
    /**
     * Replaced by reference in setData rather than copied, so the adapter reads whatever list the
     * caller last passed in.
     */
    private ArrayList<ShopDataSerializer.ShopSnip> shopSnips = new ArrayList<>();

    private String remote;
    private String more_sec;
    private Delegate delegate;

    /**
     * Set true on a matching success and reset to false on failure, so a failed load is retried by
     * the next setField even without forceRefresh.
     */
    private boolean shopLoaded;

    private ShopDataSerializer.FieldSet field;

    /**
     * Empty hook for subclasses; it receives true when scrolling settles to idle and false for
     * dragging or settling.
     */
    protected void onScrollToHorizontal(boolean isStop) {

    }

    public ShopContainer(Context context, int classGuid) {
        super(context);
        parentClassGuid = classGuid;

        headerMoreCell = new HeaderMoreCell(context) {
            @Override
            protected void onMorePressed() {
                if (delegate != null) {
                    // The last argument is always an empty string, so delegates get no header from
                    // this container.
                    delegate.didPressedMore(remote, more_sec, "");
                }
            }
        };
        addView(headerMoreCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.TOP | Gravity.LEFT));

        listView = new RecyclerListView(context);
        listView.setTag(9);
        // Predictive item animations are turned off for this layout manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        listView.setLayoutManager(layoutManager);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.slide_right_layout_anim);
        listView.setLayoutAnimation(controller);
        listView.setLayoutAnimation(null);
        listView.setItemAnimator(null);
        listView.setAdapter(adapter = new ShopAdapter());
        listView.setFocusable(false);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                onScrollToHorizontal(newState == RecyclerView.SCROLL_STATE_IDLE);
            }
        });

        // Each card gets 8dp on both sides, so adjacent cards sit 16dp apart, with 4dp above and
        // below.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = AndroidUtilities.dp(4);
                outRect.right = AndroidUtilities.dp(8);
                outRect.left = AndroidUtilities.dp(8);
                outRect.top = AndroidUtilities.dp(4);
            }
        });
        listView.setNestedScrollingEnabled(false);
        // A 168dp cell plus the 4dp top and bottom offsets gives 176dp, and the 40dp header above
        // it makes the 216dp set in onMeasure.
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 176, Gravity.TOP | Gravity.LEFT, 0, 40, 0, 0));

        // Taps do nothing unless a delegate is set; otherwise the tapped shop's channel is passed
        // on.
        listView.setOnItemClickListener((view, position) -> {
            if (delegate != null) {
                delegate.didPressFeatureShop(shopSnips.get(position).channel);
            }
        });

        // A four-column placeholder that fills the whole container and covers the list until
        // setData hides it.
        loadingLayout = new LoadingView(context) {
            @Override
            public int getColumnsCount() {
                return 4;
            }
        };

        loadingLayout.setIsSingleCell(false);
        loadingLayout.setViewType(8);
        addView(loadingLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didRemoteDataLoaded);
    }

    /**
     * Width is taken exactly as given. Height is fixed at 216dp: a 40dp header plus a 176dp list.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(216), MeasureSpec.EXACTLY));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didRemoteDataLoaded) {
            // Argument layout used here: [0] success flag, [1] remote name, [2] data list, [3]
            // class guid, [6] field key, which is read only on success.
            int classGuid = (int) args[3];
            boolean ok = (boolean) args[0];
            String remote = (String) args[1];
            if (ok) {
                String key = (String) args[6];
                if (classGuid != parentClassGuid) return;

                if (remote.equals("ui_shop_horizontal")) {
                    if (null == field) return;
                    // Matching the key lets several containers on one screen share the remote name
                    // and guid while each takes only its own reply.
                    if (field.key.equals(key)) {
                        ArrayList<ShopDataSerializer.ShopSnip> data = (ArrayList<ShopDataSerializer.ShopSnip>) args[2];
                        this.setData(data);
                        shopLoaded = true;
                        loading = false;
                    }
                }
            } else {
                if (remote.equals("ui_shop_horizontal") && classGuid == parentClassGuid) {
                    loading = false;
                    shopLoaded = false;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didRemoteDataLoaded);
    }

    public void setField(ShopDataSerializer.FieldSet field, boolean forceRefresh) {
        // A null field or a request still in flight makes the call a no-op, including when
        // forceRefresh is set.
        if (field == null || loading) return;
        if (!forceRefresh) {
            if (shopLoaded) {
                return;
            }
        }
        // remote and more_sec are overwritten on every accepted call, even with empty values, and
        // the More button hands them to the delegate.
        this.remote = field.remote;
        this.more_sec = field.more;
        final String header = field.header;
        // Unlike the product strip, the label is passed as-is, without upper-casing.
        headerMoreCell.setHeaderTextAndIcon(header, "More", R.drawable.message_arrow);
        loading = true;
        this.field = field;
        ShopDataController.getInstance(currentAccount).loadRemoteData(field.remote, field.type, field.key, parentClassGuid);
    }

    /**
     * Changes only the title text; no data request is made.
     */
    public void setHeader(String title) {
        headerMoreCell.setHeader(title);
    }

    /**
     * Hides the placeholder at once, without a fade, as soon as any list arrives, even an empty
     * one.
     */
    public void setData(ArrayList<ShopDataSerializer.ShopSnip> shopSnips) {
        this.shopSnips = shopSnips;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private class ShopAdapter extends RecyclerListView.SelectionAdapter {

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ShopItemCell shopItemCell = new ShopItemCell(getContext());
            return new RecyclerListView.Holder(shopItemCell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ShopItemCell sc = (ShopItemCell) holder.itemView;
            sc.setShop(shopSnips.get(position));
        }

        @Override
        public int getItemCount() {
            return shopSnips.size();
        }
    }

    private Drawable verifiedCheckDrawable;
    private Drawable verifiedDrawable;
    private CrossfadeDrawable verifiedCrossfadeDrawable;

    /**
     * Built lazily once per container and shared by every card; the theme drawables are cloned and
     * mutated so changes to them do not reach the shared theme instances.
     */
    private Drawable getVerifiedCrossfadeDrawable() {
        if (verifiedCrossfadeDrawable == null) {
            verifiedDrawable = Theme.profile_verifiedDrawable.getConstantState().newDrawable().mutate();
            verifiedCheckDrawable = Theme.profile_verifiedCheckDrawable.getConstantState().newDrawable().mutate();
            verifiedCrossfadeDrawable = new CrossfadeDrawable(new CombinedDrawable(verifiedDrawable, verifiedCheckDrawable),
                    ContextCompat.getDrawable(ApplicationLoader.applicationContext, R.drawable.verified_profile));
        }
        return verifiedCrossfadeDrawable;
    }

    /**
     * A fixed-size card with an 80dp avatar at the top, the name at 88dp, the description at 108dp
     * and a star row drawn at 146dp.
     */
    private class ShopItemCell extends FrameLayout {
        private BackupImageView backupImageView;
        private TextView nameTextView;
        private TextView descTextView;
        private boolean verified;
        private Paint paint = new Paint();
        private Bitmap filledStar, hollowStar;
        private int numStars = 5;
        private int selectedRating = 0;
        private int size = 16;
        private ImageSpan personeIcon;

        public ShopItemCell(Context context) {
            super(context);
            // FrameLayout skips onDraw by default, and the star row is drawn there, so drawing
            // must be enabled.
            setWillNotDraw(false);

            backupImageView = new BackupImageView(context);
            backupImageView.setAspectFit(true);
            backupImageView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(16), Theme.getColor(Theme.key_windowBackgroundWhite)));
            backupImageView.setRoundRadius(AndroidUtilities.dp(16));
            addView(backupImageView, LayoutHelper.createFrame(80, 80, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

            nameTextView = new TextView(context);
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            nameTextView.setGravity(Gravity.TOP | Gravity.LEFT);
            nameTextView.setLines(1);
            nameTextView.setMaxLines(1);
            nameTextView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
            nameTextView.setSingleLine(true);
            nameTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            nameTextView.setEllipsize(TextUtils.TruncateAt.END);
            addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 4, 88, 6, 0));

            descTextView = new TextView(context);
            descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            descTextView.setGravity(Gravity.TOP | Gravity.LEFT);
            descTextView.setLines(1);
            descTextView.setSingleLine(true);
            descTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
            descTextView.setEllipsize(TextUtils.TruncateAt.END);
            addView(descTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 4, 108, 6, 8));

            // extractAlpha keeps only the alpha channel, so drawing these bitmaps with a paint
            // tints them with the paint's color.
            filledStar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rating_star_filled).extractAlpha();
            hollowStar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rating_star).extractAlpha();

            // Stars are scaled to 14dp and drawn 16dp apart (size), leaving a 2dp gap between
            // them.
            filledStar = Bitmap.createScaledBitmap(filledStar, AndroidUtilities.dp(14), AndroidUtilities.dp(14), false);
            hollowStar = Bitmap.createScaledBitmap(hollowStar, AndroidUtilities.dp(14), AndroidUtilities.dp(14), false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's specs are ignored: the width is at most 100dp and the height is exactly
            // 168dp.
            super.onMeasure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(168), MeasureSpec.EXACTLY));
        }

        public void setShop(ShopDataSerializer.ShopSnip shop) {
            // A null shop leaves whatever the cell last showed.
            if (shop == null) {
                return;
            }

            nameTextView.setText(shop.title);
            AvatarDrawable avatarDrawable = new AvatarDrawable();
            avatarDrawable.setInfo(5, shop.title, null);
            // With no profile picture the path stays null, so the nophotos3 drawable is shown
            // instead.
            String photo = null;
            if (shop.profile_picture != null) {
                photo = shop.profile_picture.photo;
            }
            backupImageView.setImage(photo, "80_80", getResources().getDrawable(R.drawable.nophotos3));

            verified = shop.is_verified;
            if (verified) {
                nameTextView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getVerifiedCrossfadeDrawable(), null);
            } else {
                nameTextView.setCompoundDrawablePadding(0);
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // For count 12 and rating_count 3 this builds "12 Items," plus "  3 rated"; offset is
            // 9, so the span covers the first of the two spaces.
            SpannableStringBuilder sb = new SpannableStringBuilder(String.format(Locale.US, "%s Items", shop.count));
            sb.append(",");
            int offset = sb.length();
            sb.append(String.format(Locale.US, "%s  %s rated", "", shop.rating_count));
            sb.setSpan(personeIcon, offset, offset + 1, 0);
            descTextView.setText(sb);
            // The average is rounded to the nearest whole star, so 3.5 becomes 4 and 3.4 becomes
            // 3.
            setRating(Math.round((float) shop.rating_average));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            canvas.translate(AndroidUtilities.dp(4), AndroidUtilities.dp(146));
            for (int a = 0; a < numStars; a++) {
                // The first selectedRating stars are filled and tinted with the blue text color,
                // and the rest are hollow with the hint color; a rating of 5 or more fills all
                // five, and 0 or less fills none.
                paint.setColor(Theme.getColor(a < selectedRating ? Theme.key_dialogTextBlue : Theme.key_dialogTextHint));
                canvas.drawBitmap(a < selectedRating ? filledStar : hollowStar, AndroidUtilities.dp(size) * a, 0, paint);
            }
            canvas.restore();
        }

        /**
         * invalidate is needed because the stars are drawn in onDraw rather than by a child view.
         */
        public void setRating(int rating) {
            selectedRating = rating;
            invalidate();
        }
    }

    /**
     * The container reports through this interface: didPressFeatureShop gets the tapped shop's
     * channel, and didPressedMore gets the stored remote and more_sec with an empty header.
     */
    public interface Delegate {
        void didPressFeatureShop(long channel);

        void didPressedMore(String remote, String more_sec, String header);
    }
}
