/*
 * Shows a fixed-height banner offering a top-up bonus: a title with the largest bonus percentage,
 * a subtitle, a looping animation, a close button and a countdown pill drawn on a moving gradient.
 * setBonusTimer stores the configuration, creates the paints and starts a once-a-second runnable,
 * which rebuilds timeLayout from the end time for onDraw to draw. The lifecycle callbacks,
 * setBonusTimer and the runnable share the attached and scheduleRunnableScheduled flags, so a tick
 * chain is started only when none is pending. Subclasses implement onTimerEnd, which the runnable
 * calls once one second or less remains.
 */
package plus.notifications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieImageView;
import org.telegram.ui.DialogsActivity;

import plus.net.ServicesDataController;

public abstract class TimerNotificationLayout extends FrameLayout {

    /**
     * Single callback, fired only by a tap on the close button.
     */
    public interface IListner {
        void onCancel();
    }

    private BackupImageView backupImageView;
    private RLottieImageView rLottieImageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private ImageView closePinned;

    private RectF rect = new RectF();
    private BaseFragment parentFragment;
    private boolean attached;
    /**
     * Null until a tick formats a countdown, and set back to null when the end time is empty;
     * onDraw draws the pill only when this is non-null.
     */
    private StaticLayout timeLayout;
    private TextPaint gradientTextPaint;
    private Paint gradientPaint;
    private LinearGradient linearGradient;
    /**
     * Pill width that linearGradient was built for; it starts at 0 and every pill width is at
     * least 24dp, so the first draw always builds the shader.
     */
    private int gradientWidth;
    /**
     * Cached by height() as 38dp plus one pixel, which differs from the 42dp that onMeasure
     * forces.
     */
    private int height;
    private Matrix matrix = new Matrix();
    /**
     * Filled lazily by getObjectId and never cleared by setBonusTimer, so it keeps the first
     * configuration's hash; a hash of 0 is recomputed on every call.
     */
    private int objectId;
    private IListner iListner;
    /**
     * Holds bonus_ends_on, the end instant as ISO-8601 text, which both the runnable and onDraw
     * parse again on every use.
     */
    private String tipStartTime;
    private ServicesDataController.TopUpConfiguration currentTopUpConfiguration;

    public TimerNotificationLayout(@NonNull Context context, BaseFragment fragment) {
        super(context);
        parentFragment = fragment;

        backupImageView = new BackupImageView(context);
        backupImageView.setRoundRadius(AndroidUtilities.dp(16));
        // The avatar and the animation share this 32dp slot; setBonusTimer hides the avatar and
        // shows the animation.
        addView(backupImageView, LayoutHelper.createFrame(32, 32, Gravity.CENTER_VERTICAL | Gravity.LEFT, 7, 0, 0, 0));

        rLottieImageView = new RLottieImageView(context);
        rLottieImageView.setScaleType(ImageView.ScaleType.CENTER);
        rLottieImageView.setAutoRepeat(true);
        // A tap replays the animation only when it has stopped, so a running animation is not
        // restarted.
        rLottieImageView.setOnClickListener(v -> {
            if (!rLottieImageView.isPlaying()) {
                rLottieImageView.playAnimation();
            }
        });
        rLottieImageView.setVisibility(View.GONE);
        addView(rLottieImageView, LayoutHelper.createFrame(32, 32, Gravity.CENTER_VERTICAL | Gravity.LEFT, 7, 0, 0, 0));

        titleTextView = new TextView(context);
        titleTextView.setMaxLines(1);
        titleTextView.setLines(1);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleTextView.setGravity(Gravity.TOP | Gravity.LEFT);
        titleTextView.setTextColor(Theme.getColor(Theme.key_avatar_text));
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // The 56dp left margin clears the 32dp icon at 7dp, and the 46dp right margin clears the
        // close button; the subtitle sits 18dp lower at 24dp.
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 28, Gravity.TOP | Gravity.LEFT, 56, 6, 46, 0));

        subtitleTextView = new TextView(context);
        subtitleTextView.setMaxLines(1);
        subtitleTextView.setLines(1);
        subtitleTextView.setSingleLine(true);
        subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTextView.setGravity(Gravity.LEFT);
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleTextView.setTextColor(Theme.getColor(Theme.key_avatar_text));
        addView(subtitleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, Gravity.TOP | Gravity.LEFT, 56, 24, 46, 0));

        closePinned = new ImageView(getContext());
        closePinned.setImageResource(R.drawable.miniplayer_close);
        closePinned.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_avatar_text), PorterDuff.Mode.MULTIPLY));
        closePinned.setScaleType(ImageView.ScaleType.CENTER);
        closePinned.setContentDescription(LocaleController.getString("Close", R.string.Close));
        // The close button only shows under DialogsActivity, and onDraw moves the pill 37dp from
        // the right edge there instead of 12dp to keep clear of it.
        if (!(parentFragment instanceof DialogsActivity)) {
            closePinned.setVisibility(View.GONE);
        } else {
            closePinned.setVisibility(View.VISIBLE);
        }
        // ANDing with 0x19ffffff keeps the colour's RGB and caps its alpha at 0x19, so the pressed
        // highlight is nearly transparent.
        closePinned.setBackgroundDrawable(Theme.createSelectorDrawable(Theme.getColor(Theme.key_inappPlayerClose) & 0x19ffffff, 1, AndroidUtilities.dp(14)));
        addView(closePinned, LayoutHelper.createFrame(36, 48, Gravity.TOP | Gravity.RIGHT, 0, 0, 2, 0));
        closePinned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iListner != null) {
                    iListner.onCancel();
                }
            }
        });
        setBackgroundColor(Theme.getColor(Theme.key_color_green));

    }

    public void setiListner(IListner iListner) {
        this.iListner = iListner;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is overridden: the parent's width spec passes through, but the height is
        // always exactly 42dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(42), MeasureSpec.EXACTLY));
    }

    public int getObjectId() {
        if (objectId == 0 && currentTopUpConfiguration != null) {
            objectId = currentTopUpConfiguration.hashCode();
        }
        return objectId;
    }

    public ServicesDataController.TopUpConfiguration getCurrentTopUpConfiguration() {
        return currentTopUpConfiguration;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // If setBonusTimer has not run yet, the first tick finds no paint, clears the flag and
        // stops, so setBonusTimer can start the chain later.
        if (!scheduleRunnableScheduled) {
            scheduleRunnableScheduled = true;
            updateScheduleTimeRunnable.run();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible again while attached restarts a loop that stopped while hidden.
        if (visibility == View.VISIBLE) {
            attached = true;
            if (!scheduleRunnableScheduled && isAttachedToWindow()) {
                scheduleRunnableScheduled = true;
                updateScheduleTimeRunnable.run();
            }
        } else {
            // Hiding only clears attached; the pending tick still runs once, sees the flag and
            // ends the chain without rescheduling.
            attached = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Cancelling the pending tick and clearing the flag lets the next attach start a fresh
        // chain.
        if (scheduleRunnableScheduled) {
            AndroidUtilities.cancelRunOnUIThread(updateScheduleTimeRunnable);
            scheduleRunnableScheduled = false;
        }
    }

    public int height() {
        // Returns 0 while hidden, so callers can add the result to offsets without checking
        // visibility.
        if (getVisibility() != VISIBLE) {
            return 0;
        }
        if (height <= 0) {
            height = AndroidUtilities.dp(38) + 1;
        }
        return height;
    }

    public void setBonusTimer(ServicesDataController.TopUpConfiguration configuration) {
        // Compared by identity: passing the same object does nothing, but an equal yet distinct
        // configuration is applied again. A null passed while a configuration is set is stored and
        // then throws NullPointerException at bonus_ranges.
        if (this.currentTopUpConfiguration == configuration) {
            return;
        }
        this.currentTopUpConfiguration = configuration;
        int maxPercentage = 0;
        // Finds the largest bonus; bonuses of 5, 10 and 20 give 20, and an empty range list leaves
        // 0.
        for (ServicesDataController.TopUpConfiguration.BonusRange bonusRange : configuration.bonus_ranges.ranges) {
            if (bonusRange.bonus > maxPercentage) {
                maxPercentage = bonusRange.bonus;
            }
        }

        // %d takes the maximum and %% prints a literal percent sign, e.g. "Get up to 20% Bonus".
        titleTextView.setText(String.format("Get up to %d%% Bonus", maxPercentage));
        subtitleTextView.setText(AndroidUtilities.replaceTags("Buy Airtime On Hulugram and Get Bonus"));
        backupImageView.setVisibility(View.GONE);
        rLottieImageView.setVisibility(View.VISIBLE);


        rLottieImageView.setAnimation(R.raw.wallet_congrats, 42, 42);
        rLottieImageView.playAnimation();
        this.tipStartTime = configuration.bonus_ends_on;
        // Both paints are created together in this block, so the runnable's null check on
        // gradientTextPaint means setBonusTimer has never run.
        if (gradientPaint == null) {
            gradientTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            gradientTextPaint.setColor(0xffffffff);
            gradientTextPaint.setTextSize(AndroidUtilities.dp(14));
            gradientTextPaint.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

            gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientPaint.setColor(0xffffffff);

            matrix = new Matrix();
        }
        // When a chain is already running it is not restarted; the next tick picks up the new end
        // time, because the runnable reads tipStartTime on every run.
        if (!scheduleRunnableScheduled) {
            scheduleRunnableScheduled = true;
            updateScheduleTimeRunnable.run();
        }

        // 140 raw pixels of right padding keep the ellipsized text from running under the pill.
        titleTextView.setPadding(0, 0, 140, 0);
        subtitleTextView.setPadding(0, 0, 140, 0);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (timeLayout != null) {
            int xOffset = 0;
            // Adds 12dp of padding on each side of the text, matching the 12dp shift before the
            // text is drawn; 60px of text at 3x density gives 60 + 72 = 132px.
            int width = (int) Math.ceil(timeLayout.getLineWidth(0)) + AndroidUtilities.dp(24);

            if (width != gradientWidth) {
                // The gradient spans 1.7 times the pill width, so the pill shows a window onto it;
                // the translation below slides that window by up to 0.7 of the width.
                linearGradient = new LinearGradient(0, 0, width * 1.7f, 0, new int[]{0xff648cf4, 0xff8c69cf, 0xffd45979, 0xffd45979}, new float[]{0.0f, 0.294f, 0.588f, 1.0f}, Shader.TileMode.CLAMP);
                gradientPaint.setShader(linearGradient);
                gradientWidth = width;
            }
            float progress = 1;
            if (parentFragment != null) {
                Date date = null;
                try {
                    // ISO-8601 in UTC with a microsecond fraction, e.g. 2025-01-31T18:00:00.250000Z.
                    date = Date.from(Instant.parse(tipStartTime));
                } catch (DateTimeParseException e) {
                    e.printStackTrace();
                    // An end time that can't be read has no countdown, so no pill is drawn.
                    return;
                }
                // Current seconds minus end seconds, so diff is negative before the end; then
                // progress stays 1 and the window sits at the pink end. 2500 s after the end,
                // progress is 1 - 2500/5000 = 0.5.
                int diff = (int) (Calendar.getInstance().getTime().toInstant().toEpochMilli() / 1000 - (int) (date.toInstant().toEpochMilli() / 1000));
                if (diff >= 0) {
                    if (diff < 5000) {
                        progress = 1f - diff / 5000f;
                    } else {
                        progress = 0f;
                    }
                }
                // Any diff below 6000, including every moment before the end, makes onDraw
                // invalidate again, so the view redraws on every frame.
                if (diff < 6000) {
                    invalidate();
                }
            } else {
                // Without a fragment, progress 0 leaves the gradient unshifted, showing its blue
                // start.
                progress = 0f;
            }

            matrix.reset();
            matrix.postTranslate(-gradientWidth * 0.7f * progress, 0);
            linearGradient.setLocalMatrix(matrix);

            int x;
            int y = AndroidUtilities.dp(12);
            xOffset = (int) Math.ceil(xOffset);

            // Right-aligns the pill: its left edge is the view width minus the pill width minus
            // 37dp under DialogsActivity, else minus 12dp.
            x = parentFragment instanceof DialogsActivity ? getMeasuredWidth() - width - AndroidUtilities.dp(37) - xOffset : getMeasuredWidth() - width - AndroidUtilities.dp(12) - xOffset;

            // A 24dp-high rectangle with 12dp corner radii gives fully round ends; the text is
            // then drawn 12dp in and 4dp down from its corner.
            rect.set(0, 0, width, AndroidUtilities.dp(24));
            canvas.save();
            canvas.translate(x, y);
            canvas.drawRoundRect(rect, AndroidUtilities.dp(12), AndroidUtilities.dp(12), gradientPaint);
            canvas.translate(AndroidUtilities.dp(12), AndroidUtilities.dp(4));
            timeLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * True from the moment a chain starts until a tick ends it; every starter checks it so that
     * only one chain of posted ticks exists.
     */
    private boolean scheduleRunnableScheduled;
    /**
     * Ticks once a second while attached and visible. The loop stops without rescheduling when
     * there are no paints or end time, or when 1 s or less remains, which also calls onTimerEnd.
     * An exception inside the try also ends the loop, and a new configuration starts it again.
     */
    private final Runnable updateScheduleTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!attached) {
                scheduleRunnableScheduled = false;
                return;
            }
            if (gradientTextPaint == null) {
                scheduleRunnableScheduled = false;
                return;
            }
            // Clearing timeLayout here removes the pill from the next draw.
            if (TextUtils.isEmpty(tipStartTime)) {
                timeLayout = null;
                scheduleRunnableScheduled = false;
                return;
            }

            try {
                // Instant reads the microsecond fraction as such (SimpleDateFormat's S counts milliseconds).
                long milli = Instant.parse(tipStartTime).toEpochMilli();
                // Whole seconds left, truncated toward zero: 1500 ms left gives 1, which ends the
                // timer, and an end time in the past gives a negative value, which also ends it.
                long diff = (milli - Calendar.getInstance().getTimeInMillis()) / 1000L;

                if (diff <= 1) {
                    // A chain started after the end time reaches this call at once, so the same
                    // configuration can trigger onTimerEnd again, e.g. on each reattach.
                    onTimerEnd();
                    scheduleRunnableScheduled = false;
                    return;
                }
                String timeString;

                if (diff >= 24 * 60 * 60) {
                    // A day or more is shown as rounded days: 129600 s is 1.5 days, which rounds
                    // to 2.
                    timeString = LocaleController.formatPluralString("Days", (int) Math.round(diff / (24 * 60 * 60.0)));
                } else {
                    timeString = AndroidUtilities.formatDuration((int) diff, false);
                }

                int width = (int) Math.ceil(gradientTextPaint.measureText(timeString));
                // The layout is exactly as wide as the measured text, which keeps it on one line,
                // and onDraw sizes the pill from it.
                timeLayout = new StaticLayout(timeString, gradientTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
                // The tick is rescheduled before the redraw; the next run rebuilds the text a
                // second later.
                AndroidUtilities.runOnUIThread(updateScheduleTimeRunnable, 1000);
                invalidate();
            } catch (Exception e) {
                scheduleRunnableScheduled = false;
            }
        }
    };

    /**
     * Runs on whatever thread runs the tick: the UI thread for posted ticks, the caller's thread
     * when setBonusTimer starts the chain.
     */
    protected abstract void onTimerEnd();

}
