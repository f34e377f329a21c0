/*
 * A row with a radio mark on the left and a single-line name, used to list payment choices. It
 * also has a second mode in which a round picture, of a shop or a user, replaces the radio mark
 * for good. A divider along the bottom edge is drawn only when the constructor asks for one.
 */
package plus.marketplace.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.net.ServicesDataController;
import plus.net.ServicesModel;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

/** One payment provider to choose: its name and a radio mark that shows the chosen one. */
public class PaymentProviderCell extends FrameLayout {

    private final TextView nameTextView;
    private final RadioButton radioButton;
    /**
     * Fixed at construction, and it decides both whether onDraw runs and whether it draws
     * anything.
     */
    private final boolean needDivider;

    public PaymentProviderCell(Context context, boolean needDivider) {
        super(context);
        this.needDivider = needDivider;
        // When no divider is needed the view skips drawing, so onDraw is not called at all.
        setWillNotDraw(!needDivider);
        setMinimumHeight(AndroidUtilities.dp(52));

        radioButton = new RadioButton(context);
        // The radio mark only shows state. The cell's own click listener handles taps, and the
        // checked state changes only through bind.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        addView(radioButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setSingleLine(true);
        // The 64dp left margin clears the radio mark or the picture, and it matches where the
        // divider starts.
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 64, 0, 21, 0));
    }

    /**
     * Both bind overloads do the same thing, setting the name and the checked state, for the two
     * kinds of provider objects.
     */
    public void bind(ServicesDataController.PaymentProcessor processor, boolean selected) {
        nameTextView.setText(processor.name);
        radioButton.setChecked(selected);
    }

    public void bind(ServicesModel.PaymentProvider provider, boolean selected) {
        nameTextView.setText(provider.name);
        radioButton.setChecked(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the bottom pixel row, from 64dp to the right edge, so it lines up under the
            // text and not under the mark.
            canvas.drawLine(AndroidUtilities.dp(64), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }

    /** A row with a picture in place of the radio mark: a shop (title, photo) or a user. */
    public void setTextPhoto(String title, String photo, boolean divider) {
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(5, title, null);
        // The avatar drawable built from the title is passed to setImage along with the photo and
        // the size filter "50_50".
        photoView().setImage(photo, "50_50", avatarDrawable);
        nameTextView.setText(title);
    }

    public void setUser(TLRPC.User user, boolean divider) {
        // A null user leaves the row exactly as it was.
        if (user == null) {
            return;
        }
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(user);
        // No remote image is loaded; only the generated avatar for the user is shown.
        photoView().setImage((String) null, null, avatarDrawable);
        nameTextView.setText(UserObject.getFirstName(user));
    }

    private BackupImageView photoView;

    /**
     * Created lazily on the first call. That call also hides the radio mark permanently and adds a
     * 32dp round image in its place. Later calls reuse the same image view.
     */
    private BackupImageView photoView() {
        if (photoView == null) {
            radioButton.setVisibility(GONE);
            photoView = new BackupImageView(getContext());
            photoView.setRoundRadius(AndroidUtilities.dp(16));
            addView(photoView, LayoutHelper.createFrame(32, 32, Gravity.LEFT | Gravity.CENTER_VERTICAL, 18, 0, 0, 0));
        }
        return photoView;
    }
}
