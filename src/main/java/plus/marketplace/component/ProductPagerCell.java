/*
 * Shows product pictures in a swipeable pager whose height is four fifths of its width. A
 * "current/total" counter sits in the corner. The adapter reads the images field each time it is
 * asked, so updatePhoto can swap in a new list and every page gets rebuilt. Subclasses override
 * onItemClicked to act on a tapped picture. They override toggleRefreshing to turn an outer
 * pull-to-refresh off while a swipe is in progress and back on once it settles.
 */
package plus.marketplace.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.ShopDataSerializer;

/** The product's pictures, one per page, with the page number; a tap opens the picture. */
public class ProductPagerCell extends FrameLayout {

    private final ViewPager viewPager;
    private final TextView counterView;
    /**
     * A raw list whose elements are cast to ProductImage when a page is built. Any other element
     * type fails with a ClassCastException at that point.
     */
    private ArrayList images;

    public ProductPagerCell(Context context, ArrayList images) {
        super(context);
        this.images = images;
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A null list gives zero pages, not an error.
                return ProductPagerCell.this.images != null ? ProductPagerCell.this.images.size() : 0;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ShopDataSerializer.ProductImage image = (ShopDataSerializer.ProductImage) ProductPagerCell.this.images.get(position);
                BackupImageView imageView = new BackupImageView(container.getContext());
                imageView.setImage(image.photo, null, null);
                // A tap passes that page's image to the overridable hook.
                imageView.setOnClickListener(v -> onItemClicked(image));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Marks every existing page as changed, so notifyDataSetChanged in updatePhoto
                // rebuilds all of them instead of keeping the old pictures.
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCounter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A swipe between pictures must not start the pull-to-refresh of the list.
                toggleRefreshing(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        addView(viewPager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        counterView = new TextView(context);
        counterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        counterView.setTextColor(0xffffffff);
        counterView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(2), AndroidUtilities.dp(8), AndroidUtilities.dp(2));
        counterView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), 0x66000000));
        addView(counterView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 12, 12));
        updateCounter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width from the parent is kept and the height is forced to 4/5 of it. For example, a
        // width of 1080px gives a height of 864px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 4 / 5, MeasureSpec.EXACTLY));
    }

    private void updateCounter() {
        int count = images != null ? images.size() : 0;
        // Hidden for zero or one picture. The text is still set, for example "1/0", but it is not
        // shown.
        counterView.setVisibility(count > 1 ? VISIBLE : GONE);
        // The current index is zero-based, so page index 2 of 5 reads "3/5".
        counterView.setText(String.format(Locale.US, "%d/%d", viewPager.getCurrentItem() + 1, count));
    }

    /**
     * The adapter is notified before the counter is updated, so the counter reads the page count
     * from the new list.
     */
    public void updatePhoto(ArrayList images) {
        this.images = images;
        viewPager.getAdapter().notifyDataSetChanged();
        updateCounter();
    }

    public void setPage(int page) {
        // Scrolls to the page with animation. The pager itself handles an index outside the list.
        viewPager.setCurrentItem(page, true);
    }

    /**
     * An empty hook. It receives true only when scrolling has stopped, and false while a drag or
     * settle is under way.
     */
    protected void toggleRefreshing(boolean enable) {
    }

    protected void onItemClicked(ShopDataSerializer.ProductImage productImage) {
    }
}
