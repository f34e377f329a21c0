/*
 * Drives the product-listing screens end to end under Robolectric. Each test loads the listing
 * fixture into a local BackendServer, signs in, opens a screen inside a LaunchActivity, then taps,
 * types and waits its way through the UI before checking what reached the server's tables and
 * media. The static opened field remembers that activity so tearDown can close every fragment it
 * stacked. The helpers search the view tree by text, hint or class, and waitFor and tap pump the
 * main looper and lay out again because the screens load asynchronously. The wizard tests share
 * imagePage and addPhoto, and addPhoto only finds a picture after galleryPicture has written one.
 */
package plus.marketplace.listing;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import android.graphics.Bitmap;

import backend.BackendServer;
import plus.PlusConfigTest;
import plus.net.ServicesDataControllerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-product wizard and the product edit, against the stand-in back end (backend/listing.json). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ListingTest {

    /**
     * Started in setUp; tests read its tables and media to see what the screens sent, and tearDown
     * stops it statically.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Reloads the configuration first, then starts the server from the fixture, then signs in.
        PlusConfigTest.reload();
        // The fixture comes from the test classpath; a missing resource leaves in null, so
        // readAllBytes fails and setUp stops.
        try (InputStream in = getClass().getResourceAsStream("/backend/listing.json")) {
            server = BackendServer.start(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Signing in needs the running server, so it must come after start.
        ServicesDataControllerTest.signIn(server);
    }

    @After
    public void tearDown() {
        // Closed screens stop hearing NotificationCenter, which outlives the test.
        while (opened != null && opened.actionBarLayout.getLastFragment() != null) {
            // Each pass closes the top fragment, so the loop ends once getLastFragment returns
            // null.
            opened.actionBarLayout.closeFragment(opened.actionBarLayout.getLastFragment());
        }
        // Cleared so a later tearDown does not walk this test's activity.
        opened = null;
        BackendServer.stop();
    }

    /**
     * Static so the static open can record the activity; tearDown closes its fragments and then
     * clears it.
     */
    private static LaunchActivity opened;

    /**
     * Builds and starts a fresh LaunchActivity, pushes the fragment onto its action bar stack and
     * lays it out once, so views have sizes before a test looks them up.
     */
    private static LaunchActivity open(BaseFragment fragment) {
        LaunchActivity activity = opened = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.actionBarLayout.presentFragment(fragment);
        LaunchScreen.layout(activity);
        return activity;
    }

    /**
     * Polls for up to 10 seconds of wall time. Each pass moves the main looper's clock on by 50
     * ms, lays out again and sleeps 5 ms so replies from other threads can arrive. The final
     * assert re-checks, so a condition that turns true at the deadline still passes.
     */
    private static void waitFor(LaunchActivity activity, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            LaunchScreen.layout(activity);
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static View root(LaunchActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Waits for a view showing the text, then climbs its parents to the first one with a click
     * listener, because the text usually sits inside the clickable row. It fails with the text as
     * message if no ancestor is clickable, and after clicking it idles 300 ms of looper time and
     * lays out so the click's effects are visible.
     */
    private static void tap(LaunchActivity activity, String text) throws InterruptedException {
        waitFor(activity, () -> LaunchScreen.findText(root(activity), text) != null);
        View view = LaunchScreen.findText(root(activity), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        LaunchScreen.layout(activity);
    }

    /**
     * Depth-first search for an EditText whose hint equals hint; the first match in child order
     * wins. isShown drops any field under an ancestor that is not visible.
     */
    private static EditText field(View root, String hint) {
        if (root instanceof EditText && hint.contentEquals(String.valueOf(((EditText) root).getHint())) && root.isShown()) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = field(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The image page's field with this hint, its row scrolled into view. */
    private static EditText field(LaunchActivity activity, String hint) {
        // The form is a RecyclerView, so a row that is off screen may have no views yet.
        RecyclerView form = find(find(root(activity), plus.marketplace.listing.comp.ImageTitlePriceLayout.class), RecyclerView.class);
        for (int row = 0; row < form.getAdapter().getItemCount(); row++) {
            // Scrolling to each row and laying out binds that row before it is searched; null
            // means no row holds the hint.
            form.scrollToPosition(row);
            LaunchScreen.layout(activity);
            EditText found = field(form, hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Index of the first ViewPager2's current page; tests compare it before and after CONTINUE.
     */
    private static int page(LaunchActivity activity) {
        return find(root(activity), ViewPager2.class).getCurrentItem();
    }

    /**
     * Depth-first search that checks the root before its children and returns the first view that
     * is an instance of cls, or null.
     */
    private static <T> T find(View root, Class<T> cls) {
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

    /** A picture in the gallery that the attach menu lists. */
    private static void galleryPicture() throws Exception {
        // mkdirs runs first because the pictures directory may not exist yet; a 40x30 JPEG is then
        // written into it.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "phone.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The wizard on its image page, for the "general" category. */
    private LaunchActivity imagePage() throws InterruptedException {
        // With null arguments the screen starts on the category list; tapping General leads to the
        // image page, which is ready once Add Image shows.
        LaunchActivity activity = open(new ProductListActivity(null));
        tap(activity, "General");
        waitFor(activity, () -> LaunchScreen.findText(root(activity), "Add Image") != null);
        return activity;
    }

    /**
     * Opens the add slot's sheet, clicks its first thumbnail and then Send (1), idling after each
     * so the dialog exists before it is read and the chosen picture reaches the page.
     */
    private static void addPhoto(LaunchActivity activity) throws InterruptedException {
        View addSlot = find(root(activity), plus.marketplace.listing.cells.ImageAddCell.class);
        ((View) addSlot).performClick();
        // Idling lets the sheet show, so ShadowDialog can return it as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(sheet, org.telegram.ui.Components.BackupImageView.class).performClick();
        LaunchScreen.findText(sheet, "Send (1)").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LaunchScreen.layout(activity);
    }

    @Test
    public void listsAProductFromTheWizard() throws Exception {
        // The picture must exist before the attach sheet lists the gallery.
        galleryPicture();
        LaunchActivity activity = imagePage();
        addPhoto(activity);
        // The price field is the one whose hint is 0.0.
        field(activity, "0.0").setText("1500");
        field(activity, "Add Title").setText("Desk lamp");
        field(activity, "Add product description").setText("Warm light");
        tap(activity, "CONTINUE");
        // Continuing succeeds once a page past index 1 is current and shows the entered title.
        waitFor(activity, () -> LaunchScreen.findText(root(activity), "Desk lamp") != null && page(activity) > 1);
        tap(activity, "POST");
        // The fixture already holds one product, so a count of 2 means the post arrived and get(1)
        // is the new row.
        waitFor(activity, () -> server.table("products").size() == 2);
        JsonObject listed = server.table("products").get(1).getAsJsonObject();
        assertEquals("Desk lamp", listed.get("title").getAsString());
        assertEquals(1500.0, listed.get("price").getAsDouble(), 0);
        assertEquals("general", listed.get("product_type").getAsString());
        assertEquals(1, listed.getAsJsonArray("images").size());
        String uploaded = listed.getAsJsonArray("images").get(0).getAsJsonObject().get("photo").getAsString();
        // The image's photo URL must point at a path the server stored in media, so the picture
        // was uploaded and the product refers to it.
        assertTrue(server.media.containsKey(java.net.URI.create(uploaded).getPath()));
    }

    @Test
    public void cameraStartsTheCaptureAndItsPictureJoinsTheImages() throws Exception {
        LaunchActivity activity = imagePage();
        // Camera permission is granted up front so tapping the capture option can start the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        find(root(activity), plus.marketplace.listing.cells.ImageAddCell.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The capture option is found in the sheet by its label text.
        LaunchScreen.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\uD83D\uDCF7").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records the started intent instead of launching a camera; it must be an
        // image-capture intent whose output URI uses the app's provider authority.
        android.content.Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("org.telegram.messenger.provider", output.getAuthority());
        // The fragment keeps the capture file's path. A JPEG is written there as a camera would,
        // then RESULT_OK is delivered for the same intent so the fragment adds the picture as a
        // tile.
        String path = ((ProductListActivity) activity.actionBarLayout.getLastFragment()).currentPicturePath;
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        LaunchScreen.layout(activity);
        View tile = find(root(activity), plus.marketplace.listing.cells.ImageInputCell.class);

        // The tile's position pill is drawn last, over the picture, and on the tile.
        java.util.List<Object> drawn = new java.util.ArrayList<>();
        // The anonymous Canvas records bitmaps and rounded rects in drawing order; every other
        // draw call passes through to Canvas.
        tile.draw(new android.graphics.Canvas(Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, android.graphics.Paint paint) {
                drawn.add(bitmap);
            }

            @Override
            public void drawRoundRect(android.graphics.RectF rect, float rx, float ry, android.graphics.Paint paint) {
                drawn.add(new android.graphics.RectF(rect));
            }
        });
        // The last recorded call must be a rect (the cast fails otherwise), the first a bitmap,
        // and the rect must lie within the tile's width.
        android.graphics.RectF pill = (android.graphics.RectF) drawn.get(drawn.size() - 1);
        assertTrue(drawn.get(0) instanceof Bitmap);
        assertTrue(pill.toString(), pill.left >= 0 && pill.right <= tile.getWidth());
    }

    @Test
    public void theStartCommandPrintsTheWizardOnceItsCategoriesArrived() throws Exception {
        // Opens by class name with no arguments, the way a start command does; after settling,
        // General must be among the texts, so the fetched categories were shown.
        LaunchActivity activity = opened = LaunchScreen.open(ProductListActivity.class.getName(), null);
        LaunchScreen.settle(activity);
        assertTrue(LaunchScreen.texts(root(activity)).contains("General"));
    }

    @Test
    public void walksTheCategoryNodes() throws Exception {
        LaunchActivity activity = open(new ProductListActivity(null));
        tap(activity, "Phones");
        // The brand is found through the search field, the model picked from the grid.
        waitFor(activity, () -> field(root(activity), "Search for Brand") != null);
        field(root(activity), "Search for Brand").setText("tec");
        // Typing tec must filter out Samsung; waiting for its absence makes sure the filter ran
        // before Tecno is tapped.
        waitFor(activity, () -> LaunchScreen.findText(root(activity), "Samsung") == null);
        tap(activity, "Tecno");
        waitFor(activity, () -> LaunchScreen.findText(root(activity), "Spark 10") != null);
        tap(activity, "Spark 10");
        // Picking a model ends the walk on the image page.
        waitFor(activity, () -> LaunchScreen.findText(root(activity), "Add Image") != null);
    }

    @Test
    public void eachMissingFieldStopsTheWizard() throws Exception {
        galleryPicture();
        LaunchActivity activity = imagePage();
        // Each CONTINUE below must leave the pager on this index while a field is missing.
        int imagePage = page(activity);
        tap(activity, "CONTINUE");
        assertEquals("no photo", imagePage, page(activity));
        addPhoto(activity);
        tap(activity, "CONTINUE");
        assertEquals("no price", imagePage, page(activity));
        field(root(activity), "0.0").setText("1500");
        tap(activity, "CONTINUE");
        assertEquals("no title", imagePage, page(activity));
        // Each stop vibrates for 200 ms (over by the time tap() has idled).
        assertEquals(200, shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void editsAProduct() throws Exception {
        Bundle args = new Bundle();
        // Opens the edit screen for the fixture's product with id 1, and waits until its title is
        // loaded.
        args.putInt("product_id", 1);
        LaunchActivity activity = open(new ProductEditActivity(args) {
        });
        waitFor(activity, () -> LaunchScreen.findText(root(activity), "Tecno Spark 10") != null);
        // Saving before any change only toasts No Changes.
        tap(activity, "SAVE CHANGES");
        assertEquals("No Changes", ShadowToast.getTextOfLatestToast());
        // The title's EditText is found by its current text; changing it gives the save something
        // to send.
        EditText title = (EditText) LaunchScreen.findText(root(activity), "Tecno Spark 10");
        title.setText("Tecno Spark 10 Pro");
        tap(activity, "SAVE CHANGES");
        waitFor(activity, () -> "Product Updated!".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray products = server.table("products");
        assertEquals("Tecno Spark 10 Pro", products.get(0).getAsJsonObject().get("title").getAsString());
        // The price stays at 12000, so fields that were not edited keep their values after the
        // update.
        assertEquals(12000.0, products.get(0).getAsJsonObject().get("price").getAsDouble(), 0);
    }
}
