// Stand-in for the host's ActionBar: back button, title and a menu; the back button reports id -1.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import android.graphics.drawable.Drawable;
import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory;
import org.telegram.ui.Components.blur3.drawable.color.impl.BlurredBackgroundProviderImpl;

public class ActionBar extends FrameLayout {

    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private ImageView backButtonImageView;
    private final TextView titleTextView;
    private ActionBarMenu menu;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = AndroidUtilities.dp(72);
        addView(titleTextView, lp);
    }

    /**
     * Always 56dp here; the host's bar is 64dp on tablets and 48dp on phones in landscape.
     */
    public static int getCurrentActionBarHeight() {
        return AndroidUtilities.dp(56);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The extra height is not added here, unlike the host, whose bar measures taller by it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getCurrentActionBarHeight() + getPaddingTop(), MeasureSpec.EXACTLY));
    }

    public void setBackButtonImage(int resource) {
        if (backButtonImageView == null) {
            backButtonImageView = new ImageView(getContext());
            backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
            backButtonImageView.setOnClickListener(v -> onMenuItemClick(-1));
            addView(backButtonImageView, new LayoutParams(AndroidUtilities.dp(54), LayoutParams.MATCH_PARENT, Gravity.LEFT));
        }
        if (resource != 0) {
            backButtonImageView.setImageResource(resource);
        }
    }

    public View getBackButton() {
        return backButtonImageView;
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setAllowOverlayTitle(boolean value) {
    }

    public void setAdaptiveBackground(View view) {
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }
        return menu;
    }

    void onMenuItemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    /** Tints the back button and the menu icons. */
    public void setItemsColor(int color, boolean isActionMode) {
        if (backButtonImageView != null) {
            backButtonImageView.setColorFilter(color);
        }
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof ImageView) {
                ((ImageView) menu.getChildAt(i)).setColorFilter(color);
            }
        }
    }

    private boolean addToContainer = true;
    private boolean occupyStatusBar;
    private TextView subtitleTextView;

    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean getAddToContainer() {
        return addToContainer;
    }

    /**
     * Ignored here; in the host this flag decides whether a shadow is drawn under the bar.
     */
    public void setCastShadows(boolean value) {
    }

    public void setOccupyStatusBar(boolean value) {
        occupyStatusBar = value;
        setPadding(0, value ? AndroidUtilities.statusBarHeight : 0, 0, 0);
    }

    public boolean getOccupyStatusBar() {
        return occupyStatusBar;
    }

    public void setBackButtonDrawable(Drawable drawable) {
        setBackButtonImage(0);
        backButtonImageView.setImageDrawable(drawable);
    }

    /** The chat avatar container takes the title's place. */
    public void setChatAvatarContainer(View avatarContainer) {
        titleTextView.setVisibility(GONE);
    }

    public void setExpandChatAvatarContainer(boolean value) {
    }

    /** The glass bar is drawn in the provider's translucent colour. */
    public void setupGlass(BlurredBackgroundDrawableViewFactory factory, BlurredBackgroundProviderImpl provider) {
        setBackgroundColor(provider.getColor());
    }

    public void setSubtitle(CharSequence value) {
        if (subtitleTextView == null) {
            subtitleTextView = new TextView(getContext());
            subtitleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
            subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            lp.leftMargin = AndroidUtilities.dp(72);
            lp.bottomMargin = AndroidUtilities.dp(6);
            addView(subtitleTextView, lp);
        }
        subtitleTextView.setText(value);
    }

    public boolean shouldAddToContainer() {
        return addToContainer;
    }

    /**
     * Ignored here; the host uses this colour as the pressed background of the back button and
     * menu items.
     */
    public void setItemsBackgroundColor(int color, boolean isActionMode) {
    }

    /**
     * Always false, as this stub has no search field; the host reports whether the bar's search
     * field is open.
     */
    public boolean isSearchFieldVisible() {
        return false;
    }

    private int extraHeight;

    public TextView getSubtitleTextView() {
        if (subtitleTextView == null) {
            setSubtitle(null);
        }
        return subtitleTextView;
    }

    public void showActionModeTop() {
    }

    /** Extra height under the bar's own, for tabs placed there. */
    public void setExtraHeight(int value) {
        extraHeight = value;
        requestLayout();
    }
}
