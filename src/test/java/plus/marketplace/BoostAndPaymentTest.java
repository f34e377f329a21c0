/*
 * Robolectric tests for the boost flow and for the payment, OTP, QR, offer-cell and withdrawal
 * sheets, against a BackendServer started before each test. Graphics run in native mode so that
 * the QR sheet's bitmap holds real pixels that ZXing can decode. openBoost loads the boost
 * packages through ShopDataController and polls until the callback arrives. It then builds the
 * boost screen from those packages. Several tests call the data controllers directly and wait for
 * their callbacks, then check the rows the server stored. find and collect walk a view tree to
 * reach the sheets' fields and images.
 */
package plus.marketplace;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.NotificationCenter;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;
import plus.components.OtpInputBottomSheet;
import plus.components.QRCodeBottomSheet;
import plus.marketplace.component.BuyBottomSheet;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;
import plus.net.ServicesDataController;
import plus.net.ServicesModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Boosting a product, and the payment, code, QR and withdrawal sheets, on backend/market.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoostAndPaymentTest {

    /**
     * Backend whose tables the tests read after an action, and into which
     * aPackageOfAnotherCategoryIsRefused adds a row.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = MarketScreens.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The boost screen for the phone case (electronics), as ProductDetailActivity opens it. */
    private LaunchActivity openBoost() throws Exception {
        // The callback writes the packages and this thread's polling loop reads them, so an
        // AtomicReference carries the result between the two.
        AtomicReference<Object> packages = new AtomicReference<>();
        ShopDataController.getInstance(0).GetAllPackages("electronics", (response, error) -> packages.set(response));
        // Waits at most 10 seconds; on timeout packages stays null and the fragment is built with
        // null.
        long deadline = System.currentTimeMillis() + 10000;
        while (packages.get() == null && System.currentTimeMillis() < deadline) {
            // idle lets queued main-thread callbacks run, and the short sleep gives the request
            // time to finish between polls.
            MarketScreens.idle();
            Thread.sleep(5);
        }
        Bundle args = new Bundle();
        args.putString("title", "Phone case");
        args.putInt("id", 1);
        args.putDouble("price", 500);
        ShopDataSerializer.FeaturedProduct product = new ShopDataSerializer.FeaturedProduct();
        product.id = 1;
        product.product_type = "electronics";
        LaunchActivity activity = MarketScreens.open(new BoostProductFragment((ArrayList) packages.get(), args, product.toProduct()) {
        });
        MarketScreens.waitForText(activity, "Gift boost");
        return activity;
    }

    @Test
    public void boostListsTheFittingPackagesAndAPurchasedOneBoostsTheProduct() throws Exception {
        LaunchActivity activity = openBoost();
        List<String> texts = LaunchScreen.texts(activity.getWindow().getDecorView());
        // Only the packages that fit electronics are listed, followed by the user's purchased
        // "Gift boost" with 2 boosts left.
        assertEquals(List.of("Boost", "Phone case", "ETB 500", "Boost packages", "Weekly boost", "1 boosts \u00B7 ETB 50",
                "Electronics month", "4 boosts \u00B7 ETB 150", "Your packages", "Gift boost", "2 boosts left"), texts);
        List<Object> boosted = new ArrayList<>();
        // Records the first notification argument, which must be the boosted product's id, 1.
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> boosted.add(args[0]);
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.productBoostedSuccessfully);

        LaunchScreen.tapRow(activity, "Gift boost");
        // Applying a purchased package closes the boost screen, leaving the fragment stack empty.
        MarketScreens.waitFor(activity, () -> activity.actionBarLayout.fragmentsStack.isEmpty());

        // Removed here so the observer does not outlive this test.
        NotificationCenter.getInstance(0).removeObserver(observer, NotificationCenter.productBoostedSuccessfully);
        assertEquals(List.of(1), boosted);
        JsonObject product = server.table("products").get(0).getAsJsonObject();
        assertTrue(product.getAsJsonObject("boost_info").get("is_boosted").getAsBoolean());
        // The purchased package goes from the 2 boosts shown on screen to 1 after one use.
        assertEquals(1, server.table("purchased_packages").get(0).getAsJsonObject().get("number_of_post_boost").getAsInt());
    }

    @Test
    public void buyingAPackageOpensItsPaymentPageWhichStaysUnpaid() throws Exception {
        LaunchActivity activity = openBoost();

        LaunchScreen.tapRow(activity, "Weekly boost");
        // Buying opens a dialog whose WebView loads the payment page.
        MarketScreens.waitFor(activity, () -> ShadowDialog.getLatestDialog() != null);

        WebView webView = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(server.address() + "/pay/boost/1/", url);
        // The page is fetched again over HTTP and parsed as JSON; it must still be unpaid, with
        // the 50 shown as "ETB 50".
        JsonObject page = JsonParser.parseString(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("unpaid", page.get("payment_status").getAsString());
        assertEquals(50, page.get("amount").getAsInt());
    }

    @Test
    public void aPackageOfAnotherCategoryIsRefused() throws Exception {
        // A package limited to the car category, which must not boost product 1, an electronics
        // product.
        server.table("purchased_packages").add(JsonParser.parseString("{\"id\": 12, \"name\": \"Car boost\", \"number_of_post_boost\": 1, \"specific_category\": \"car\"}"));
        AtomicReference<APIError> result = new AtomicReference<>();
        // Only the error is stored, so the loop below waits until a refusal arrives; a success
        // leaves null and ends in the assertNotNull failure.
        ShopDataController.getInstance(0).applyBoostPackage(12, 1, (response, error) -> result.set(error));
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            MarketScreens.idle();
            Thread.sleep(5);
        }
        assertNotNull(result.get());
        // The refused call must leave the product without any boost_info.
        assertFalse(server.table("products").get(0).getAsJsonObject().has("boost_info"));
    }

    @Test
    public void theCodeOfAnOtpPaymentIsPassedOnAndTheOrderStaysUnpaid() throws Exception {
        LaunchActivity activity = LaunchScreen.open(PurchasesProfileActivity.class.getName(), null);
        AtomicReference<Object> ordered = new AtomicReference<>();
        // Stores the response on success and the error otherwise, so the wait ends either way.
        ServicesDataController.getInstance(0).createEscrowOrderForProduct(7, 2, (response, error) -> ordered.set(error == null ? response : error));
        MarketScreens.waitFor(activity, () -> ordered.get() != null);
        List<Object> errors = new ArrayList<>();
        // onApiError is overridden to log each outcome, with "sent" standing for a call that
        // returned no error.
        OtpInputBottomSheet sheet = new OtpInputBottomSheet(activity.actionBarLayout.getLastFragment(), 1, "Enter the code", "+251911223344") {
            @Override
            protected void onApiError(APIError error) {
                errors.add(error == null ? "sent" : error.message());
            }
        };
        sheet.show();
        View root = sheet.getWindow().getDecorView();
        EditText code = find(root, EditText.class);

        // A two-digit code is turned down with a message; the six-digit code below is sent and
        // closes the sheet.
        code.setText("12");
        LaunchScreen.findText(root, "Send").performClick();
        MarketScreens.waitFor(activity, () -> errors.size() == 1);
        code.setText("123456");
        LaunchScreen.findText(root, "Send").performClick();
        MarketScreens.waitFor(activity, () -> errors.size() == 2);

        assertEquals(List.of("Enter the code you received.", "sent"), errors);
        assertFalse(sheet.isShowing());
        // Index 2 is read as the order created above; sending the code marks otp_sent_at but
        // leaves it unpaid.
        JsonObject order = server.table("escrow_orders").get(2).getAsJsonObject();
        assertEquals("unpaid", order.get("payment_status").getAsString());
        assertTrue(order.has("otp_sent_at"));
    }

    @Test
    public void theQrCodeReadsBackAsItsData() throws Exception {
        LaunchActivity activity = LaunchScreen.open(PurchasesProfileActivity.class.getName(), null);
        String data = ShopUtils.formatProductOffer(7);
        QRCodeBottomSheet sheet = new QRCodeBottomSheet(activity, "Scan QR code", data, "Point a camera at it");
        sheet.show();
        View root = sheet.getWindow().getDecorView();
        MarketScreens.assertShownIn(root, "Scan QR code");
        MarketScreens.assertShownIn(root, "Point a camera at it");

        // The ImageView's pixels go into ZXing as ARGB ints, and the decoded text must equal the
        // exact string given to the sheet.
        Bitmap bitmap = ((BitmapDrawable) find(root, ImageView.class).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(data, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void theProductRowShowsPhotoNameAndPrice() {
        LaunchActivity activity = LaunchScreen.open(PurchasesProfileActivity.class.getName(), null);
        StoreEditActivity.OfferCell cell = new StoreEditActivity.OfferCell(activity);
        // The price 1000 must show as "ETB 1,000", and the image must be requested at the URL
        // passed in.
        cell.setProductSnip("Desk lamp", "https://api.shop.example/media/lamp.jpg", 1000, false);
        MarketScreens.assertShownIn(cell, "Desk lamp");
        MarketScreens.assertShownIn(cell, "ETB 1,000");
        assertEquals("https://api.shop.example/media/lamp.jpg", find(cell, BackupImageView.class).getImageReceiver().getImageLocation().path);
    }

    @Test
    public void aWithdrawalIsKeptToTheBalance() throws Exception {
        LaunchActivity activity = LaunchScreen.open(PurchasesProfileActivity.class.getName(), null);
        ServicesModel.PaymentProvider provider = new ServicesModel.PaymentProvider();
        provider.id = 1;
        provider.name = "Amole";
        List<ServicesModel.PaymentProvider> providers = new ArrayList<>();
        providers.add(provider);
        // One-element array so the delegate lambda can count calls.
        int[] made = new int[1];
        BuyBottomSheet sheet = new BuyBottomSheet(activity.actionBarLayout.getLastFragment(), "", providers);
        sheet.setWithDrawBottomSheetDelegate(() -> made[0]++);
        sheet.show();
        View root = sheet.getWindow().getDecorView();
        List<EditText> fields = new ArrayList<>();
        // Fields come back in tree order; the test uses index 0 as the amount and index 1 as the
        // account number.
        collect(root, EditText.class, fields);
        fields.get(1).setText("1000200300");

        fields.get(0).setText("1000");
        LaunchScreen.findText(root, "Withdraw").performClick();
        // 1000 exceeds the 575.00 balance, so the sheet shows an error and the delegate is never
        // called.
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(root, "The amount is more than your balance of 575.00 ETB.") != null);
        assertEquals(0, made[0]);

        fields.get(0).setText("100");
        LaunchScreen.findText(root, "Withdraw").performClick();
        // 100 is accepted: the delegate runs once, the sheet closes, and the balance drops from
        // 575 to 475.
        MarketScreens.waitFor(activity, () -> made[0] == 1);
        assertFalse(sheet.isShowing());
        AtomicReference<Object> balance = new AtomicReference<>();
        ServicesDataController.getInstance(0).loadEscrowBalance((response, error) -> balance.set(response));
        MarketScreens.waitFor(activity, () -> balance.get() != null);
        assertEquals(475, ((ServicesModel.EscrowBalance) balance.get()).balance, 0.001);
    }

    /**
     * Returns the first match in a depth-first walk that checks a parent before its children, or
     * null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Adds the view itself before recursing into its children, so the results come in on-screen
     * tree order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
