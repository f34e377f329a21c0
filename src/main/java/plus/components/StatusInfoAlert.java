/*
 * Shows the result of a request in a bottom sheet, and error alone picks the mark: a red circle
 * with a cancel icon when non-null, a green circle with a done icon when null. Null or empty texts
 * are hidden. Each extra response becomes a grey label on the left and a bold value on the right,
 * and a button dismisses the sheet. The content column sits under a fireworks overlay in one
 * frame; setShowFireWork must be called before show for the overlay to start.
 */
package plus.components;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.FireworksOverlay;
import org.telegram.ui.Components.LayoutHelper;

import plus.cells.ButtonCell;
import plus.net.APIError;
import plus.net.ServicesModel;

/**
 * The outcome of a service request (an airtime top-up, an order): the service's name, a red or
 * green mark for failure or success, the title and message, and label: value rows of details.
 */
public class StatusInfoAlert extends BottomSheet {

    /**
     * Added to the frame after the content column, so it draws on top of it.
     */
    private final FireworksOverlay fireworksOverlay;
    /**
     * Read only in show, so changing it while the sheet is already visible has no effect until
     * show runs again.
     */
    private boolean showFireWork;

    public StatusInfoAlert(Activity activity, BaseFragment fragment, APIError error, String header, String title, String message, List<ServicesModel.ExtraResponse> extraResponses) {
        super(activity);
        FrameLayout frameLayout = new FrameLayout(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(16), AndroidUtilities.dp(21), AndroidUtilities.dp(8));
        // The frame holds the column first and the overlay second, which lets the fireworks cover
        // the whole sheet.
        frameLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // The header is small grey text above the mark; like every addText row, it takes no space
        // when empty.
        addText(layout, header, 14, Theme.getColor(Theme.key_windowBackgroundWhiteGrayText), false);

        ImageView statusView = new ImageView(activity);
        statusView.setScaleType(ImageView.ScaleType.CENTER);
        statusView.setImageResource(error != null ? R.drawable.msg_cancel : R.drawable.ic_ab_done);
        // The circle is 56 dp across, matching the 56 by 56 view it fills.
        statusView.setBackground(Theme.createCircleDrawable(AndroidUtilities.dp(56), Theme.getColor(error != null ? Theme.key_color_red : Theme.key_color_green)));
        layout.addView(statusView, LayoutHelper.createLinear(56, 56, Gravity.CENTER_HORIZONTAL, 0, 12, 0, 12));

        addText(layout, title, 20, Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), true).setGravity(Gravity.CENTER);
        addText(layout, message, 15, Theme.getColor(Theme.key_windowBackgroundWhiteGrayText), false).setGravity(Gravity.CENTER);

        // A null list is treated the same as an empty one: no detail rows.
        if (extraResponses != null) {
            for (ServicesModel.ExtraResponse extra : extraResponses) {
                LinearLayout row = new LinearLayout(activity);
                row.setPadding(0, AndroidUtilities.dp(8), 0, 0);
                TextView label = addText(row, extra.label, 15, Theme.getColor(Theme.key_windowBackgroundWhiteGrayText), false);
                // Width 0 with weight 1 lets the label take all the width the value leaves, which
                // pushes the value to the right edge.
                label.setLayoutParams(LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f));
                addText(row, extra.value, 15, Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), true).setGravity(Gravity.RIGHT);
                layout.addView(row);
            }
        }

        ButtonCell closeButton = new ButtonCell(activity);
        closeButton.setText("CLOSE");
        closeButton.setOnClickListener(v -> dismiss());
        layout.addView(closeButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.CENTER, 0, 12, 0, 0));

        fireworksOverlay = new FireworksOverlay(activity);
        frameLayout.addView(fireworksOverlay, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        setContentView(frameLayout);
    }

    /**
     * Creates a TextView in the layout's own context, styles it, appends it and returns it so
     * callers can still set gravity or layout params. Null or empty text makes it GONE, so missing
     * parts leave no gap.
     */
    private static TextView addText(LinearLayout layout, String text, int size, int color, boolean bold) {
        TextView textView = new TextView(layout.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setTextColor(color);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        layout.addView(textView);
        return textView;
    }

    public void setShowFireWork(boolean value) {
        showFireWork = value;
    }

    @Override
    public void show() {
        // The overlay starts only after super.show, once the sheet is on screen.
        super.show();
        if (showFireWork) {
            fireworksOverlay.start();
        }
    }
}
