// Stand-in for the host's EmptyTextProgressView: a text, or a spinner while loading.
package org.telegram.ui.Components;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EmptyTextProgressView extends FrameLayout {

    private final TextView textView;
    private final RadialProgressView progressView;

    public EmptyTextProgressView(Context context) {
        super(context);
        progressView = new RadialProgressView(context);
        progressView.setVisibility(GONE);
        addView(progressView, LayoutHelper.createFrame(40, 40, Gravity.CENTER));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setProgressBarColor(int color) {
        progressView.setProgressColor(color);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void showTextView() {
        progressView.setVisibility(GONE);
        if (flickerView != null) {
            flickerView.setVisibility(GONE);
        }
        textView.setVisibility(VISIBLE);
    }

    public TextView getTextView() {
        return textView;
    }

    public EmptyTextProgressView(Context context, android.view.View progressView) {
        this(context);
        if (progressView != null) {
            this.flickerView = progressView;
            progressView.setVisibility(GONE);
            addView(progressView, 0, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }
    }

    private android.view.View flickerView;

    public void showProgress() {
        textView.setVisibility(GONE);
        (flickerView != null ? flickerView : progressView).setVisibility(VISIBLE);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTopImage(int resId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
