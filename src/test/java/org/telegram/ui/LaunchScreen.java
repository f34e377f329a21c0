/*
 * Drives LaunchActivity from the command line or from other tests. open starts the activity on a
 * named screen, and layout measures the window at a fixed size between runs of the main looper.
 * settle repeats layout until the HTTP, image and queue checks stay quiet, and then texts,
 * findText, find and tapRow read or act on the view tree. start ties these together for each
 * screen and writes a PNG through save. Every helper runs the main looper from the test thread, so
 * each one that changes the UI ends with layout to run what the change posted.
 */
package org.telegram.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: opens screens in LaunchActivity at phone size, prints the texts each shows
 * from top to bottom and saves a PNG under target/screens/.
 * -Dscreen=a.b.Screen[;c.d.Other] picks the screens (default: the screens that take no arguments),
 * -Dargs=key=value,key:long=1,key:int=2,key:bool=true gives the Bundle for a screen that takes one,
 * -Ddata=file.json starts the stand-in back end seeded from that file and fills the host stand-in
 * (channels, users, posts, the signed-in user, people nearby) from it,
 * -Dheight=dp makes the display that tall (and tests lay screens out so).
 * Each screen is printed once what it asked for has been answered (see settle).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

    /**
     * These are fully qualified class names, handed to LaunchActivity as EXTRA_FRAGMENT when
     * -Dscreen is empty; the Bundle from -Dargs, if one is given, is still passed to each of them.
     */
    static final String[] DEFAULT_SCREENS = {
            "plus.settings.DrawerSettingActivity",
            "plus.settings.voice.VoiceChangerFragment",
            "plus.feed.FeedActivity",
            "plus.feed.FeedChannelsActivity",
            "plus.marketplace.premium.HulugramPremiumFragment",
            "plus.marketplace.premium.IntroHulugramPremiumFragment",
    };

    /**
     * All properties are read before any screen opens, so the back end and host data are in place
     * when the first screen makes its calls. The assertion comes after the PNG is saved, so a
     * blank screen still leaves its picture; because it throws, the later screens in the list are
     * not opened.
     */
    @Test
    public void start() throws Exception {
        String screens = System.getProperty("screen", "");
        Bundle args = parseArgs(System.getProperty("args", ""));
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            // Signed in to the back end with the data file's first token, as after the sign-in bot.
            plus.net.ServicesDataControllerTest.signIn(backend.BackendServer.startFromFile(data));
            org.telegram.messenger.HostDataLoader.loadFile(data);
        }
        // Integer.getInteger yields the default 0 when the property is unset or not a number. The
        // "+" adds to the class's qualifiers: -Dheight=2000 gives "+h2000dp" and changes only the
        // height.
        if (Integer.getInteger("height", 0) > 0) {
            RuntimeEnvironment.setQualifiers("+h" + Integer.getInteger("height") + "dp");
        }
        // For example, -Dscreen=a.B;c.D opens a.B and then c.D, each in its own activity and with
        // the same Bundle.
        for (String screen : screens.isEmpty() ? DEFAULT_SCREENS : screens.split(";")) {
            LaunchActivity activity = open(screen, args);
            settle(activity);
            List<String> texts = texts(activity.getWindow().getDecorView());
            System.out.println("== " + screen);
            for (String text : texts) {
                System.out.println(text);
            }
            // The PNG is named after the part after the last dot, so plus.feed.FeedActivity gives
            // FeedActivity.png. A name without a dot is kept whole (index -1 plus 1 is 0), and two
            // screens with the same simple name write the same file.
            File png = save(activity, screen.substring(screen.lastIndexOf('.') + 1));
            System.out.println("-- saved " + png);
            assertFalse(screen + " shows nothing", texts.isEmpty());
        }
    }

    /** Starts LaunchActivity on the screen, lays it out at phone size and runs what is pending. */
    public static LaunchActivity open(String screen, Bundle args) {
        // screen may be null, as open(BaseFragment) passes it; args is attached only when
        // non-null, and parseArgs returns null for an empty spec.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        intent.putExtra(LaunchActivity.EXTRA_FRAGMENT, screen);
        if (args != null) {
            intent.putExtra(LaunchActivity.EXTRA_ARGS, args);
        }
        // setup() takes the activity through create, start and resume before layout forces a size
        // on it.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        layout(activity);
        return activity;
    }

    /**
     * Idling first lets work posted during creation run before measuring, and idling afterwards
     * runs callbacks posted by measure and layout. Both specs are EXACTLY, so the window always
     * takes the full width and the chosen height whatever its content asks for.
     */
    public static void layout(LaunchActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // -Dheight=dp lays the screen out taller than a phone, to see a long list whole.
        int height = Integer.getInteger("height", 0) > 0 ? org.telegram.messenger.AndroidUtilities.dp(Integer.getInteger("height")) : activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the UI thread until what the screen asked for has been answered: no call to the back
     * end or picture download open and the host stand-in's queues idle, for up to 5 s.
     */
    public static void settle(LaunchActivity activity) throws InterruptedException {
        // quiet counts consecutive checks that found no running or queued HTTP call, no image
        // download and every DispatchQueue idle. Three in a row, about 20 ms apart, end the loop,
        // and a busy check resets the count: quiet, quiet, busy, quiet stands at 1. Reaching the 5
        // s deadline does not fail; the screen is then read as it is.
        long deadline = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; Thread.sleep(20)) {
            layout(activity);
            okhttp3.Dispatcher calls = plus.net.ApiClient.getHttpClient().dispatcher();
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 && !org.telegram.messenger.ImageReceiver.isDownloading()
                    && org.telegram.messenger.DispatchQueue.allIdle() ? quiet + 1 : 0;
        }
        // One last pass, so the views reflect whatever the final quiet checks let through.
        layout(activity);
    }

    /** The texts shown, top to bottom; a switch, check box or radio button shows as [on] or [off]. */
    public static List<String> texts(View root) {
        // collect adds only TextViews, so the cast below always holds.
        List<View> views = new ArrayList<>();
        collect(root, views);
        // Views are ordered by vertical centre, then by left edge. Two views centred at y 100 with
        // left edges 20 and 200 come in that order, and a view whose centre lies lower follows
        // both.
        views.sort((a, b) -> {
            int[] la = new int[2], lb = new int[2];
            a.getLocationOnScreen(la);
            b.getLocationOnScreen(lb);
            int ya = la[1] + a.getHeight() / 2, yb = lb[1] + b.getHeight() / 2;
            return ya != yb ? Integer.compare(ya, yb) : Integer.compare(la[0], lb[0]);
        });
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            TextView textView = (TextView) view;
            // A null text reads as empty, so a CompoundButton with no text becomes just "[on]" or
            // "[off]" after trim.
            String text = textView.getText() == null ? "" : textView.getText().toString();
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "[on] " : "[off] ") + text;
            }
            texts.add(text.trim());
        }
        return texts;
    }

    private static void collect(View view, List<View> out) {
        // A hidden or zero-sized view ends the walk for its whole subtree, so even visible
        // children of a hidden group are not collected.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // Empty TextViews are skipped, but a CompoundButton is kept even with no text so that its
        // state still shows.
        if (view instanceof TextView && (view instanceof CompoundButton || ((TextView) view).length() > 0)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The view showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        // Because of String.valueOf, a view with null text matches only "null". Unlike collect,
        // this walk ignores visibility and size and returns the first match depth first.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows this text, as a user's tap does, and lets the UI settle. */
    public static View tapRow(LaunchActivity activity, String text) {
        // The text must be shown inside a RecyclerView item. The loop climbs parents until the
        // next parent is the RecyclerView, so the click goes to the whole row rather than to the
        // label.
        View view = findText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        layout(activity);
        return view;
    }

    static File save(LaunchActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is drawn at the laid-out size, so with -Dheight the image is that tall. The
        // directory is relative to the working directory, and mkdirs does nothing when it already
        // exists.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * For example, "id:long=5,name=a=b" gives putLong("id", 5) and putString("name", "a=b"). The
     * split limit of 2 keeps later "=" signs in the value, and an unknown or missing type stores a
     * String. Each pair needs an "=", and a value cannot contain ",".
     */
    static Bundle parseArgs(String spec) {
        if (spec.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String pair : spec.split(",")) {
            String[] kv = pair.split("=", 2);
            String[] key = kv[0].split(":");
            String type = key.length > 1 ? key[1] : "string";
            switch (type) {
                case "int": bundle.putInt(key[0], Integer.parseInt(kv[1])); break;
                case "long": bundle.putLong(key[0], Long.parseLong(kv[1])); break;
                case "bool": bundle.putBoolean(key[0], Boolean.parseBoolean(kv[1])); break;
                default: bundle.putString(key[0], kv[1]); break;
            }
        }
        return bundle;
    }

    /** Opens an already built screen, for one whose constructor takes no Bundle. */
    public static LaunchActivity open(org.telegram.ui.ActionBar.BaseFragment fragment) {
        // LaunchActivity starts with no screen, and the given fragment is then presented on its
        // actionBarLayout.
        LaunchActivity activity = open((String) null, null);
        activity.actionBarLayout.presentFragment(fragment);
        layout(activity);
        return activity;
    }

    /** The first view of this class in the tree (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> cls) {
        // The root itself is checked first, so a root of the class is returned without looking at
        // its children.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the UI thread (and lays the screen out) until the condition holds, for up to 10 s. */
    public static void waitFor(LaunchActivity activity, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each poll lays the screen out before testing the condition, about every 5 ms. On timeout
        // the error lists what texts() reads at that moment, showing how far the screen got.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            layout(activity);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("timed out; the screen shows " + texts(activity.getWindow().getDecorView()));
    }
}
