/*
 * Tests PlusConfig's static fields against the "plusconfig2" SharedPreferences: setters and
 * toggleDrawerElements write to storage, and reload makes loadConfig read storage back into the
 * fields. Each test starts from a reload, so the fields begin equal to what storage holds.
 */
package plus;

import android.app.Activity;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlusConfigTest {

    /** Loads PlusConfig again from "plusconfig2", as a new start of the app does. */
    public static void reload() {
        // configLoaded is a private static field, hence the null target. A missing field becomes
        // an AssertionError, so renaming it fails the tests loudly.
        try {
            Field loaded = PlusConfig.class.getDeclaredField("configLoaded");
            loaded.setAccessible(true);
            loaded.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        PlusConfig.loadConfig();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
    }

    @Before
    public void setUp() {
        reload();
    }

    @Test
    public void settersSaveWhatAFreshLoadReadsBack() {
        PlusConfig.setVoiceChangerType(3);
        PlusConfig.setVoiceCallChangerPitch(-4f);
        PlusConfig.setResponseSize("long");
        boolean feed = PlusConfig.feed;
        PlusConfig.toggleDrawerElements(15);
        // The in-memory fields are overwritten after the setters, so the values checked after
        // reload can only come from storage.
        PlusConfig.voiceChangerType = 0;
        PlusConfig.feed = feed;

        reload();

        assertEquals(3, PlusConfig.voiceChangerType);
        assertEquals(-4f, PlusConfig.voiceCallChangerPitch, 0f);
        assertEquals("long", PlusConfig.responseSize);
        // Code 15 flips feed and saves it, so after reload feed holds the opposite of the value
        // read at the start.
        assertEquals(!feed, PlusConfig.feed);
    }

    @Test
    public void eachDrawerCodeFlipsItsOwnItem() {
        boolean contacts = PlusConfig.contacts;
        boolean calls = PlusConfig.calls;
        // Code 4 flips contacts alone, and calling it a second time restores the first value.
        PlusConfig.toggleDrawerElements(4);
        assertEquals(!contacts, PlusConfig.contacts);
        assertEquals(calls, PlusConfig.calls);
        PlusConfig.toggleDrawerElements(4);
        assertEquals(contacts, PlusConfig.contacts);
    }

    @Test
    public void settingsAreReadUnderTheKeysTheyAreSavedUnder() {
        // commit writes synchronously, so the values are in place before reload reads them.
        prefs().edit()
                .putBoolean("dontAskToChooseCalendar", true)
                .putBoolean("hideCameraTile", true)
                .putBoolean("staticZoom", false)
                .putBoolean("showNotificationMessageView", false)
                .putBoolean("showDialogCounterHint", true)
                .commit();

        reload();

        assertTrue(PlusConfig.dontAskToChooseCalendar);
        assertTrue(PlusConfig.hideCameraTile);
        assertFalse(PlusConfig.staticZoom);
        assertFalse(PlusConfig.showNotificationMessageView);
    }

    @Test
    public void paymentProvidersComeFromTheCacheOrAreEmpty() {
        // With nothing stored the list is empty. A stored JSON array is parsed into providers, and
        // stored text that is not JSON also gives an empty list rather than an exception.
        assertTrue(PlusConfig.getPaymentProviders().isEmpty());

        prefs().edit().putString("paymentProviders", "[{\"id\":2,\"name\":\"telebirr\"}]").commit();
        assertEquals("telebirr", PlusConfig.getPaymentProviders().get(0).name);

        prefs().edit().putString("paymentProviders", "not json").commit();
        assertTrue(PlusConfig.getPaymentProviders().isEmpty());
    }
}
