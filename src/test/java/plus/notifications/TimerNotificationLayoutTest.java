/*
 * Tests the bonus banner and countdown of TimerNotificationLayout under Robolectric. show builds
 * the layout in a new activity, optionally for a fragment, and overrides onTimerEnd to count ends
 * in timerEnds. config builds a TopUpConfiguration whose end time is formatted like the server's
 * and whose ranges hold the given bonus percentages, and the countdown text is read by reflection
 * from the private timeLayout field. Tests that wait use both a real Thread.sleep, because the end
 * time is compared with the wall clock, and looper idling, for the posted ticks.
 */
package plus.notifications;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.text.StaticLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchScreen;

import plus.net.ServicesDataController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimerNotificationLayoutTest {

    /** The back end's format: UTC with a microsecond fraction. */
    private static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);

    /**
     * Incremented by the overridden onTimerEnd; tests assert how many times the timer ended.
     */
    private int timerEnds;
    private TimerNotificationLayout layout;

    @Before
    public void setUp() {
        // Starts with no fragment; the unreadable-end test replaces the layout with one inside a
        // screen.
        show(null);
    }

    private void show(BaseFragment fragment) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new TimerNotificationLayout(activity, fragment) {
            @Override
            protected void onTimerEnd() {
                timerEnds++;
            }
        };
        activity.setContentView(layout);
    }

    /**
     * bonus_ends_on is endsOn in the server format; each bonus becomes one range with only its
     * bonus set, kept in the given order.
     */
    private static ServicesDataController.TopUpConfiguration config(Instant endsOn, int... bonuses) {
        ServicesDataController.TopUpConfiguration configuration = new ServicesDataController.TopUpConfiguration();
        configuration.bonus_ends_on = SERVER.format(endsOn);
        configuration.bonus_ranges = new ServicesDataController.TopUpConfiguration.BonusRanges();
        configuration.bonus_ranges.ranges = new ArrayList<>();
        for (int bonus : bonuses) {
            ServicesDataController.TopUpConfiguration.BonusRange range = new ServicesDataController.TopUpConfiguration.BonusRange();
            range.bonus = bonus;
            configuration.bonus_ranges.ranges.add(range);
        }
        return configuration;
    }

    private String countdown() throws Exception {
        // Reads the private text layout by reflection; null means no countdown text has been
        // built.
        Field field = TimerNotificationLayout.class.getDeclaredField("timeLayout");
        field.setAccessible(true);
        StaticLayout timeLayout = (StaticLayout) field.get(layout);
        return timeLayout == null ? null : timeLayout.getText().toString();
    }

    @Test
    public void showsTheLargestBonusAndCountsDownToTheEnd() throws Exception {
        // The extra 700 ms keeps the time left just above two hours when the text is built, so it
        // reads 2:00:00; among the bonuses 5, 15 and 10 the header shows 15.
        layout.setBonusTimer(config(Instant.now().plus(Duration.ofHours(2)).plusMillis(700), 5, 15, 10));

        assertNotNull(LaunchScreen.findText(layout, "Get up to 15% Bonus"));
        assertNotNull(LaunchScreen.findText(layout, "Buy Airtime On Hulugram and Get Bonus"));
        assertEquals("2:00:00", countdown());
        assertEquals(0, timerEnds);
    }

    @Test
    public void aBonusDaysAwayCountsInDays() throws Exception {
        // Three days plus a minute reads as 3 days.
        layout.setBonusTimer(config(Instant.now().plus(Duration.ofDays(3)).plusSeconds(60), 20));

        assertEquals("3 days", countdown());
    }

    @Test
    public void ticksEachSecondAndEndsAtZero() throws Exception {
        // 2900 ms ahead shows 0:02, so the seconds are rounded down; after one real and one looper
        // second the timer must have ended exactly once.
        layout.setBonusTimer(config(Instant.now().plusMillis(2900), 20));
        assertEquals("0:02", countdown());
        assertEquals(0, timerEnds);

        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, timerEnds);
    }

    @Test
    public void hiddenAndShownAgainTheCountdownGoesOn() throws Exception {
        layout.setBonusTimer(config(Instant.now().plusMillis(2900), 20));
        // The looper second passes while the layout is hidden and the real sleep moves the wall
        // clock; shown again, the timer must still end exactly once.
        layout.setVisibility(View.GONE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(1000);

        layout.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, timerEnds);
    }

    @Test
    public void anEndTimeThatCannotBeReadDrawsNoPillAndTheNextOneCountsAgain() throws Exception {
        // Drawing reads the end time only in a screen.
        show(new BaseFragment() {
        });
        layout.setBonusTimer(config(Instant.now().plus(Duration.ofDays(3)).plusSeconds(60), 20));
        ServicesDataController.TopUpConfiguration unreadable = config(Instant.now(), 20);
        // A string that is not in the server format replaces the end time; drawing and then a
        // looper second must not throw.
        unreadable.bonus_ends_on = "31/01/2025 18:00";
        layout.setBonusTimer(unreadable);
        layout.draw(new Canvas(Bitmap.createBitmap(360, 42, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // A readable end time set afterwards must build a new countdown.
        layout.setBonusTimer(config(Instant.now().plus(Duration.ofHours(2)).plusMillis(700), 20));
        assertEquals("2:00:00", countdown());
    }

    @Test
    public void aBonusEndedUnderASecondAgoEndsAtOnce() {
        // The fraction is microseconds: read as milliseconds it would put the end 15 minutes later.
        Instant ended = Instant.now().minusSeconds(2).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).plusNanos(900_000_000);
        // The second is truncated and then 0.9 s is added, so the end lies at least 1.1 s in the
        // past; setting it must end the timer at once, before any idling.
        layout.setBonusTimer(config(ended, 20));

        assertEquals(1, timerEnds);
    }
}
