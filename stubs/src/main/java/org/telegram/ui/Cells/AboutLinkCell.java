// Stand-in for the host's AboutLinkCell: a text whose links (@names, #tags, web links) report
// their taps through didPressUrl; the host's collapsing of long texts is not done here.
package org.telegram.ui.Cells;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telegram.messenger.browser.Browser;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class AboutLinkCell extends FrameLayout {

    private static final Pattern LINK = Pattern.compile("(https?://\\S+|[@#][\\w_]+)");

    private final TextView textView;

    public AboutLinkCell(Context context, BaseFragment fragment) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setLinkTextColor(Theme.getColor(Theme.key_dialogTextLink));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.LEFT, 21, 10, 21, 10));
    }

    public void setText(String text, boolean parseLinks) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (parseLinks) {
            Matcher m = LINK.matcher(spannable);
            while (m.find()) {
                String url = m.group();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The progress passed here is always null, while the host passes one to
                        // show the link loading.
                        didPressUrl(url, null);
                    }
                }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(spannable);
    }

    public TextView getTextView() {
        return textView;
    }

    /** The host shows a collapsed text in full; here the text is always in full. */
    public void updateCollapse(boolean value, boolean animated) {
    }

    /** The host's tap on the "more" part of a collapsed text; nothing is collapsed here. */
    public boolean onClick() {
        return false;
    }

    protected void didPressUrl(String url, Browser.Progress progress) {
    }

    /**
     * Never called in this stub, since nothing here is collapsed or resized.
     */
    protected void didResizeStart() {
    }

    protected void didResizeEnd() {
    }

    /** The host's "more" button of a collapsed text; nothing is collapsed here. */
    public void setMoreButtonDisabled(boolean disabled) {
    }
}
