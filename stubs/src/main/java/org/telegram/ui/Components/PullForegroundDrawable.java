// Stand-in for the host's PullForegroundDrawable: the "pull to refresh" row of a list. It fills
// the pulled part of the row in its background colour and shows the pull text, or the release
// text once colorized (pulled far enough).
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class PullForegroundDrawable {

    public int scrollDy;

    private final String pullText;
    private final String releaseText;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColorKey = Theme.key_windowBackgroundGray;
    private int textColorKey = Theme.key_windowBackgroundWhiteBlackText;
    private View cell;
    private View listView;
    private boolean willDraw;
    private boolean hidden = true;
    private boolean released;
    private float pullProgress;

    public PullForegroundDrawable(String pullText, String releaseText) {
        this.pullText = pullText;
        this.releaseText = releaseText;
        textPaint.setTextSize(AndroidUtilities.dp(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** How far the list's rows are pulled down past the top. */
    protected float getViewOffset() {
        return 0;
    }

    public static int getMaxOverscroll() {
        return AndroidUtilities.dp(72) * 2;
    }

    public void setColors(int backgroundKey, int textKey) {
        backgroundColorKey = backgroundKey;
        textColorKey = textKey;
    }

    public void setCell(View view) {
        cell = view;
    }

    public void setListView(View view) {
        listView = view;
    }

    public void setWillDraw(boolean value) {
        willDraw = value;
    }

    public void showHidden() {
        hidden = false;
    }

    public void doNotShow() {
        hidden = true;
    }

    public void resetText() {
        released = false;
    }

    public void colorize(boolean value) {
        released = value;
        invalidate();
    }

    public void setPullProgress(float value) {
        pullProgress = value;
        invalidate();
    }

    private void invalidate() {
        if (cell != null) {
            cell.invalidate();
        }
    }

    /** The row itself: the pulled part of the cell with the text at its bottom. */
    public void draw(Canvas canvas) {
        // pullProgress only decides whether anything is drawn. At 0 or below, nothing is drawn;
        // any positive value draws the full row.
        if (!willDraw || hidden || cell == null || pullProgress <= 0) {
            return;
        }
        backgroundPaint.setColor(Theme.getColor(backgroundColorKey));
        textPaint.setColor(Theme.getColor(textColorKey));
        canvas.drawRect(0, 0, cell.getWidth(), cell.getHeight(), backgroundPaint);
        // Only plain centred text is drawn. The host's row also draws an arrow and animates the
        // switch between pull and release text.
        canvas.drawText(released ? releaseText : pullText, cell.getWidth() / 2f, cell.getHeight() - AndroidUtilities.dp(16), textPaint);
    }

    /** Above the list's first row while the rows are pulled further down. */
    public void drawOverScroll(Canvas canvas) {
        if (!willDraw || hidden || listView == null) {
            return;
        }
        backgroundPaint.setColor(Theme.getColor(backgroundColorKey));
        canvas.drawRect(0, 0, listView.getWidth(), getViewOffset(), backgroundPaint);
    }
}
