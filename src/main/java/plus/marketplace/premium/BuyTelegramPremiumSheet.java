/*
 * Shows a bottom sheet where the signed-in user picks a premium plan and pays for it, either for
 * their own account or, in gift mode, for a recipient typed by username. The constructor builds
 * the views and, when an account user exists, asks PremiumPurchaseController for the plan list,
 * which populatePackages turns into selectable rows. In gift mode, each edit of the recipient
 * field and each plan change clears the last verification and starts a delayed recipient search,
 * and onBuyClicked needs the token that search returns. A purchase first checks the gate, the
 * recipient, the username and the phone, then passes the request to the controller and opens the
 * returned payment URL in a browser. The lower half of the file turns the recipient's photo field,
 * either inline data or a path, into a preview avatar.
 */
package plus.marketplace.premium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.SvgHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Premium.PremiumButtonView;

public class BuyTelegramPremiumSheet extends BottomSheet {

    private final int currentAccount;
    private final TLRPC.User currentUser;
    private final String username;
    /**
     * Fixed at construction: it decides whether the recipient views exist and which purchase path
     * onBuyClicked takes.
     */
    private final boolean giftMode;
    private final LinearLayout packagesContainer;
    private final TextView statusView;
    private final ProgressBar progressBar;
    private final PremiumButtonView buttonView;
    /**
     * Holds one row per entry of packages after populatePackages, in the same order; showStatus
     * empties it when the status replaces the rows.
     */
    private final List<PackageRow> rows = new ArrayList<>();
    /**
     * These recipient views are created only in gift mode and stay null otherwise, so each method
     * that touches them checks gift mode or null first.
     */
    private EditText recipientEditText;
    private TextView recipientStatusView;
    private LinearLayout recipientPreviewLayout;
    private BackupImageView recipientPreviewAvatar;
    private TextView recipientPreviewName;
    private TextView recipientPreviewUsername;
    private AvatarDrawable recipientAvatarDrawable;

    private List<PremiumGiftPackage> packages = new ArrayList<>();
    /**
     * A value of -1 (or any value not above zero) means no plan is chosen; onBuyClicked refuses to
     * buy and scheduleRecipientSearch refuses to search until a row sets a positive month count.
     */
    private int selectedMonths = -1;
    /**
     * Set just before a purchase request is sent and cleared in each of its callbacks, so repeated
     * taps while a request is in flight do nothing.
     */
    private boolean purchasing;
    /**
     * Incremented on every scheduleRecipientSearch call; each search callback compares it with the
     * value captured when the search was scheduled.
     */
    private int recipientSearchSeq;
    private Runnable recipientSearchRunnable;
    /**
     * Both are set together, only by a successful search callback, and are cleared at the start of
     * every scheduleRecipientSearch call, so a non-null pair always belongs to the current input
     * and the current plan.
     */
    private String verifiedRecipientUsername;
    private String verifiedRecipientToken;

    public BuyTelegramPremiumSheet(Context context, int account, Theme.ResourcesProvider resourcesProvider) {
        this(context, account, resourcesProvider, false);
    }

    /**
     * Builds the whole view tree in a fixed order (header, texts, the optional recipient block,
     * the package area, the buy button) and then starts loading plans, so every view that the load
     * callbacks touch already exists.
     */
    public BuyTelegramPremiumSheet(Context context, int account, Theme.ResourcesProvider resourcesProvider, boolean giftMode) {
        super(context, false, resourcesProvider);
        currentAccount = account;
        currentUser = UserConfig.getInstance(account).getCurrentUser();
        username = currentUser != null ? UserObject.getPublicUsername(currentUser) : null;
        this.giftMode = giftMode;
        // Only gift mode has a text field, and only in gift mode is the sheet made focusable.
        if (giftMode) {
            setFocusable(true);
        }

        setApplyTopPadding(false);
        setApplyBottomPadding(false);
        fixNavigationBar(getThemedColor(Theme.key_windowBackgroundWhite));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        PremiumGradientHeaderView header = new PremiumGradientHeaderView(context);
        // The title text drawn on the gradient takes the place of the header's star, so the star
        // is hidden.
        header.starView.setVisibility(View.GONE);
        TextView title = new TextView(context);
        title.setText("\u1274\u120c\u130d\u122b\u121d \u1355\u122a\u121a\u12e8\u121d");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        title.setTypeface(AndroidUtilities.bold());
        title.setGravity(Gravity.CENTER);
        title.setShadowLayer(AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(2f), 0x33000000);
        header.addView(title, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 28, 0, 28, 0));
        container.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 184));

        TextView description = new TextView(context);
        description.setText(giftMode ? "\u1235\u1326\u1273 \u12ed\u120b\u12a9" : "\u1274\u120c\u130d\u122b\u121d \u1355\u122a\u121a\u12e8\u121d");
        description.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        description.setTypeface(AndroidUtilities.bold());
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(description, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 16, 24, 0));

        TextView subtitle = new TextView(context);
        String name = currentUser != null ? UserObject.getUserName(currentUser) : "";
        subtitle.setText(giftMode ? "\u1274\u120c\u130d\u122b\u121d \u1355\u122a\u121a\u12e8\u121d\u1295 \u1208\u1313\u12f0\u129e\u127d \u12ed\u1238\u120d\u1219" : PremiumUiText.activatePremiumFor(name));
        subtitle.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(subtitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 28, 6, 28, 0));

        if (giftMode) {
            recipientEditText = new EditText(context);
            recipientEditText.setSingleLine(true);
            recipientEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            recipientEditText.setHint("\u12e8\u1270\u1240\u1263\u12e9 \u12e8\u1270\u1320\u1243\u121a \u1235\u121d");
            recipientEditText.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
            recipientEditText.setHintTextColor(getThemedColor(Theme.key_dialogTextHint));
            recipientEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            recipientEditText.setPadding(AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14), 0);
            // A tap on the field requests focus and opens the soft keyboard explicitly.
            recipientEditText.setOnClickListener(v -> {
                recipientEditText.requestFocus();
                AndroidUtilities.showKeyboard(recipientEditText);
            });
            // Each text change restarts the debounced recipient search; the other two callbacks
            // are left empty.
            recipientEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    scheduleRecipientSearch();
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
            GradientDrawable inputBackground = new GradientDrawable();
            inputBackground.setColor(getThemedColor(Theme.key_windowBackgroundGray));
            inputBackground.setCornerRadius(AndroidUtilities.dp(10));
            inputBackground.setStroke(AndroidUtilities.dp(1), Theme.multAlpha(getThemedColor(Theme.key_dialogTextGray3), 0.22f));
            recipientEditText.setBackground(inputBackground);
            container.addView(recipientEditText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 14, 16, 0));

            recipientStatusView = new TextView(context);
            recipientStatusView.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
            recipientStatusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            recipientStatusView.setVisibility(View.GONE);
            container.addView(recipientStatusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 28, 6, 28, 0));

            recipientPreviewLayout = new LinearLayout(context);
            recipientPreviewLayout.setOrientation(LinearLayout.HORIZONTAL);
            recipientPreviewLayout.setGravity(Gravity.CENTER_VERTICAL);
            recipientPreviewLayout.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(10), AndroidUtilities.dp(12), AndroidUtilities.dp(10));
            recipientPreviewLayout.setVisibility(View.GONE);
            GradientDrawable previewBackground = new GradientDrawable();
            previewBackground.setColor(getThemedColor(Theme.key_windowBackgroundGray));
            previewBackground.setCornerRadius(AndroidUtilities.dp(10));
            recipientPreviewLayout.setBackground(previewBackground);

            FrameLayout avatarContainer = new FrameLayout(context);
            recipientPreviewAvatar = new BackupImageView(context);
            recipientPreviewAvatar.setRoundRadius(AndroidUtilities.dp(22));
            recipientAvatarDrawable = new AvatarDrawable(resourcesProvider);
            recipientAvatarDrawable.setTextSize(AndroidUtilities.dp(18));
            avatarContainer.addView(recipientPreviewAvatar, LayoutHelper.createFrame(44, 44, Gravity.CENTER));
            recipientPreviewLayout.addView(avatarContainer, LayoutHelper.createLinear(44, 44, Gravity.CENTER_VERTICAL, 0, 0, 12, 0));

            LinearLayout textColumn = new LinearLayout(context);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            recipientPreviewName = new TextView(context);
            recipientPreviewName.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
            recipientPreviewName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            recipientPreviewName.setTypeface(AndroidUtilities.bold());
            recipientPreviewUsername = new TextView(context);
            recipientPreviewUsername.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
            recipientPreviewUsername.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textColumn.addView(recipientPreviewName, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            textColumn.addView(recipientPreviewUsername, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 2, 0, 0));
            recipientPreviewLayout.addView(textColumn, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));
            container.addView(recipientPreviewLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 10, 16, 0));
        }

        // The container starts with the progress bar and the status view; populatePackages later
        // replaces both with package rows.
        packagesContainer = new LinearLayout(context);
        packagesContainer.setOrientation(LinearLayout.VERTICAL);
        container.addView(packagesContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 14, 16, 0));

        progressBar = new ProgressBar(context);
        packagesContainer.addView(progressBar, LayoutHelper.createLinear(36, 36, Gravity.CENTER_HORIZONTAL, 0, 18, 0, 18));

        statusView = new TextView(context);
        statusView.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusView.setGravity(Gravity.CENTER);
        statusView.setVisibility(View.GONE);
        packagesContainer.addView(statusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 18, 0, 18));

        buttonView = new PremiumButtonView(context, false, resourcesProvider);
        buttonView.setButton(giftMode ? "\u1235\u1326\u1273 \u12ed\u120b\u12a9" : "\u1274\u120c\u130d\u122b\u121d \u1355\u122a\u121a\u12e8\u121d \u12ed\u130d\u12d9", v -> onBuyClicked());
        // The button stays disabled and dimmed at 0.55 alpha until selectPackage runs; showStatus
        // returns it to this state.
        buttonView.setEnabled(false);
        buttonView.setAlpha(0.55f);
        container.addView(buttonView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 16, 16, 16));

        setCustomView(container);

        // With no current user there is nothing to buy for, so a fixed status is shown and no plan
        // request is made.
        if (currentUser == null) {
            showStatus("\u130d\u12e2\u12cd\u1295 \u1218\u1300\u1218\u122d \u12a0\u120d\u1270\u127b\u1208\u121d\u1362 \u12a5\u1263\u12ad\u12ce \u12a5\u1295\u12f0\u1308\u1293 \u12ed\u121e\u12ad\u1229\u1362");
        } else {
            loadPackages();
        }
    }

    /**
     * Requests the plan list and reacts to each callback: a non-empty list replaces packages and
     * rebuilds the rows, while an empty list or an error turns the area into a status message.
     */
    private void loadPackages() {
        PremiumPurchaseController.loadPackages(currentAccount, new PremiumPurchaseController.PackagesCallback() {
            @Override
            public void onPackages(List<PremiumGiftPackage> items) {
                packages = items;
                if (packages.isEmpty()) {
                    showStatus("\u12a0\u1201\u1295 \u121d\u1295\u121d \u12e8\u1355\u122a\u121a\u12e8\u121d \u12d5\u1245\u12f6\u127d \u12e8\u1209\u121d\u1362");
                } else {
                    populatePackages();
                }
            }

            @Override
            public void onError(String message) {
                // A non-empty message from the controller is shown as it is; otherwise a fixed
                // fallback text is used.
                showStatus(TextUtils.isEmpty(message) ? "\u12e8\u1355\u122a\u121a\u12e8\u121d \u12d5\u1245\u12f6\u127d\u1295 \u1218\u132b\u1295 \u12a0\u120d\u1270\u127b\u1208\u121d\u1362 \u12a5\u1263\u12ad\u12ce \u12a5\u1295\u12f0\u1308\u1293 \u12ed\u121e\u12ad\u1229\u1362" : message);
            }
        });
    }

    /**
     * Clears the container and the row list before adding rows, so each call rebuilds from the
     * current packages without stacking old rows; the progress bar and status view are removed
     * here along with everything else.
     */
    private void populatePackages() {
        packagesContainer.removeAllViews();
        rows.clear();
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        for (PremiumGiftPackage pkg : packages) {
            PackageRow row = new PackageRow(getContext(), pkg);
            // Each row selects by month count rather than by index, so the click handler stays
            // valid even though the row list is rebuilt.
            row.setOnClickListener(v -> selectPackage(pkg.months));
            packagesContainer.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 8));
            rows.add(row);
        }
        // The first package is preselected, which also enables the button; the caller calls this
        // only for a non-empty list, so get(0) has an element.
        selectPackage(packages.get(0).months);
    }

    /**
     * Formats a price with the Br prefix and US grouping, showing decimals only when needed: 1500f
     * gives "Br 1,500", 12.5f gives "Br 12.50", and zero or a negative value gives an empty
     * string.
     */
    private String formatEtb(float value) {
        if (value <= 0) {
            return "";
        }
        if (value == (long) value) {
            return String.format(Locale.US, "Br %,d", (long) value);
        }
        return String.format(Locale.US, "Br %,.2f", value);
    }

    /**
     * Marks every row whose month count matches as checked, so two packages with the same months
     * would both show as selected. It then enables the button and re-runs the recipient search,
     * because the search is tied to the chosen months and any earlier verification no longer
     * applies.
     */
    private void selectPackage(int months) {
        selectedMonths = months;
        for (PackageRow row : rows) {
            row.setChecked(row.pkg.months == months);
        }
        buttonView.setEnabled(true);
        buttonView.setAlpha(1f);
        scheduleRecipientSearch();
    }

    /**
     * Replaces the package area with a single message and disables the button, so no purchase can
     * start while the status is shown.
     */
    private void showStatus(CharSequence message) {
        // An empty server list after the cached one: the status takes the rows' place again.
        if (statusView.getParent() == null) {
            packagesContainer.removeAllViews();
            rows.clear();
            selectedMonths = -1;
            packagesContainer.addView(statusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 18, 0, 18));
        }
        progressBar.setVisibility(View.GONE);
        statusView.setText(message);
        statusView.setVisibility(View.VISIBLE);
        buttonView.setEnabled(false);
        buttonView.setAlpha(0.55f);
    }

    /**
     * Validates in a fixed order before anything is sent. The feature gate comes first and closes
     * the sheet if it is off. Then an in-flight purchase or a missing plan or user stops silently.
     * Gift mode next needs a verified recipient, self mode needs a public username, and both need
     * a usable phone.
     */
    private void onBuyClicked() {
        // When the feature is disabled, the stored buy intent is cleared and the sheet closes,
        // whatever else is filled in.
        if (!EthioPremiumGate.isFeatureEnabled()) {
            EthioPremiumGate.setBuyIntent(false);
            dismiss();
            return;
        }
        if (purchasing || selectedMonths <= 0 || currentUser == null) {
            return;
        }
        // A gift goes to the normalized text of the field; a self purchase goes to the user's own
        // public username.
        String recipientUsername = giftMode ? normalizeUsername(recipientEditText != null ? recipientEditText.getText() : null) : username;
        if (giftMode && TextUtils.isEmpty(recipientUsername)) {
            Toast.makeText(getContext(), "\u1218\u1300\u1218\u122a\u12eb \u12e8\u1270\u1240\u1263\u12e9\u1295 \u12e8\u1274\u120c\u130d\u122b\u121d \u12e8\u1270\u1320\u1243\u121a \u1235\u121d \u12eb\u1235\u1308\u1261\u1362", Toast.LENGTH_LONG).show();
            return;
        }
        // The verified name must match the current input ignoring case; otherwise the purchase is
        // refused and a fresh search starts, so a stale token from an earlier input is never sent.
        if (giftMode && (TextUtils.isEmpty(verifiedRecipientToken) || TextUtils.isEmpty(verifiedRecipientUsername) || !recipientUsername.equalsIgnoreCase(verifiedRecipientUsername))) {
            Toast.makeText(getContext(), "\u1218\u1300\u1218\u122a\u12eb \u1275\u12ad\u12ad\u1208\u129b \u1270\u1240\u1263\u12ed \u12ed\u1348\u120d\u1309\u1362", Toast.LENGTH_LONG).show();
            scheduleRecipientSearch();
            return;
        }
        // A self purchase needs the user's own public username, so a dialog explains this
        // requirement instead of proceeding.
        if (!giftMode && !PremiumUsernameRequirement.hasPublicUsername(currentUser)) {
            PremiumUsernameRequirement.createDialog(getContext()).show();
            return;
        }

        // The phone is taken from the account user and must normalize to a number starting with
        // 251; see normalizePhone.
        String phone = normalizePhone(currentUser != null ? currentUser.phone : null);
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "\u1355\u122a\u121a\u12e8\u121d \u1208\u1218\u130d\u12db\u1275 \u1260251 \u12e8\u121a\u1300\u121d\u122d \u12e8\u12a2\u1275\u12ee\u1335\u12eb \u1235\u120d\u12ad \u1241\u1325\u122d \u12ed\u1320\u1240\u1219\u1362", Toast.LENGTH_LONG).show();
            return;
        }

        // From here until a callback arrives, the button shows loading and purchasing blocks
        // further taps.
        purchasing = true;
        buttonView.setLoading(true);

        if (giftMode) {
            startPurchase(recipientUsername, verifiedRecipientToken, phone);
        } else {
            startPurchase(currentUser, phone);
        }
    }

    /**
     * Sends the purchase for the given recipient name and token together with the buyer's phone
     * and names. On success it clears the buy intent, opens the payment URL and closes the sheet;
     * on error it resets the loading state and shows a fixed toast.
     */
    private void startPurchase(String recipientUsername, String recipientToken, String phone) {
        PremiumPurchaseController.purchase(currentAccount, recipientUsername, selectedMonths, phone, recipientToken,
                currentUser != null ? currentUser.first_name : null,
                currentUser != null ? currentUser.last_name : null,
                new PremiumPurchaseController.PurchaseCallback() {
            @Override
            public void onPaymentUrl(String paymentUrl, double amountEtb) {
                purchasing = false;
                buttonView.setLoading(false);
                EthioPremiumGate.setBuyIntent(false);
                // The browser is opened before dismiss, while the sheet's context is still in use.
                Browser.openUrl(getContext(), paymentUrl);
                dismiss();
            }

            @Override
            public void onError(String message) {
                purchasing = false;
                buttonView.setLoading(false);
                Toast.makeText(getContext(), "\u130d\u12e2\u12cd\u1295 \u1218\u1300\u1218\u122d \u12a0\u120d\u1270\u127b\u1208\u121d\u1362 \u12a5\u1263\u12ad\u12ce \u12a5\u1295\u12f0\u1308\u1293 \u12ed\u121e\u12ad\u1229\u1362", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A self purchase follows the same recipient flow as a gift: it first looks up its own
     * normalized public username to get a recipient token, then hands that token to the
     * three-argument startPurchase. A missing result or an error resets the loading state so the
     * user can try again.
     */
    private void startPurchase(TLRPC.User targetUser, String phone) {
        String recipientUsername = normalizeUsername(UserObject.getPublicUsername(targetUser));
        PremiumPurchaseController.searchRecipient(currentAccount, recipientUsername, selectedMonths, new PremiumPurchaseController.RecipientCallback() {
            @Override
            public void onRecipient(PremiumPurchaseController.RecipientResult result) {
                if (result == null || !result.found || TextUtils.isEmpty(result.recipient)) {
                    purchasing = false;
                    buttonView.setLoading(false);
                    Toast.makeText(getContext(), "\u1270\u1240\u1263\u12e9 \u12a0\u120d\u1270\u1308\u1298\u121d\u1362", Toast.LENGTH_LONG).show();
                    return;
                }
                startPurchase(recipientUsername, result.recipient, phone);
            }

            @Override
            public void onError(String message) {
                purchasing = false;
                buttonView.setLoading(false);
                // A non-empty error message from the search is shown as it is; otherwise a fixed
                // text is used.
                Toast.makeText(getContext(), TextUtils.isEmpty(message) ? "\u1218\u1300\u1218\u122a\u12eb \u1275\u12ad\u12ad\u1208\u129b \u1270\u1240\u1263\u12ed \u12ed\u1348\u120d\u1309\u1362" : message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private String normalizeUsername(CharSequence value) {
        if (value == null) {
            return null;
        }
        String normalized = value.toString().trim();
        while (normalized.startsWith("@")) {
            normalized = normalized.substring(1).trim();
        }
        return normalized.length() > 0 && !normalized.contains(" ") ? normalized : null;
    }

    /**
     * Debounces the recipient lookup in gift mode. Each call invalidates the previous verification
     * and any pending or in-flight search, then either hides the status (empty input), waits for a
     * plan (no months chosen), or schedules a new search 550 ms later.
     */
    private void scheduleRecipientSearch() {
        if (!giftMode || recipientEditText == null || recipientStatusView == null) {
            return;
        }

        // Verification is dropped first, so between this call and a successful callback
        // onBuyClicked refuses to buy.
        verifiedRecipientUsername = null;
        verifiedRecipientToken = null;
        recipientSearchSeq++;
        // Any search still waiting on its delay is cancelled, so fast typing sends only the last
        // query.
        if (recipientSearchRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(recipientSearchRunnable);
            recipientSearchRunnable = null;
        }

        String query = normalizeUsername(recipientEditText.getText());
        if (TextUtils.isEmpty(query)) {
            recipientStatusView.setVisibility(View.GONE);
            clearRecipientPreview();
            return;
        }
        // With no plan chosen yet, the searching text is shown but nothing is scheduled;
        // selectPackage calls this method again once a plan exists.
        if (selectedMonths <= 0) {
            recipientStatusView.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
            recipientStatusView.setText("\u1270\u1240\u1263\u12e9\u1295 \u1260\u1218\u1348\u1270\u123d \u120b\u12ed...");
            recipientStatusView.setVisibility(View.VISIBLE);
            return;
        }

        // Results of searches superseded by newer input are ignored
        final int seq = recipientSearchSeq;
        recipientStatusView.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        recipientStatusView.setText("\u1270\u1240\u1263\u12e9\u1295 \u1260\u1218\u1348\u1270\u123d \u120b\u12ed...");
        recipientStatusView.setVisibility(View.VISIBLE);
        // The query and the month count are captured when the runnable is created; the request
        // itself is sent only when the delay ends.
        recipientSearchRunnable = () -> PremiumPurchaseController.searchRecipient(currentAccount, query, selectedMonths, new PremiumPurchaseController.RecipientCallback() {
            @Override
            public void onRecipient(PremiumPurchaseController.RecipientResult result) {
                if (seq != recipientSearchSeq) {
                    return;
                }
                if (result == null || !result.found || TextUtils.isEmpty(result.recipient)) {
                    verifiedRecipientUsername = null;
                    verifiedRecipientToken = null;
                    clearRecipientPreview();
                    recipientStatusView.setTextColor(getThemedColor(Theme.key_text_RedRegular));
                    recipientStatusView.setText("\u1270\u1240\u1263\u12e9 \u12a0\u120d\u1270\u1308\u1298\u121d\u1362");
                    return;
                }
                // The stored name comes from the server's result, not from the typed text, and
                // onBuyClicked compares the two ignoring case before buying.
                verifiedRecipientUsername = normalizeUsername(result.username);
                verifiedRecipientToken = result.recipient;
                // When the result has no display name, "@" plus the normalized username is used,
                // both here and in the preview.
                String displayName = !TextUtils.isEmpty(result.displayName) ? result.displayName : "@" + verifiedRecipientUsername;
                recipientStatusView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
                recipientStatusView.setText(PremiumUiText.recipientFound(displayName));
                updateRecipientPreview(result);
            }

            @Override
            public void onError(String message) {
                if (seq != recipientSearchSeq) {
                    return;
                }
                verifiedRecipientUsername = null;
                verifiedRecipientToken = null;
                clearRecipientPreview();
                recipientStatusView.setTextColor(getThemedColor(Theme.key_text_RedRegular));
                recipientStatusView.setText("\u1218\u1300\u1218\u122a\u12eb \u1275\u12ad\u12ad\u1208\u129b \u1270\u1240\u1263\u12ed \u12ed\u1348\u120d\u1309\u1362");
            }
        });
        // The delay is 550 ms after the last change; each newer call cancels this runnable before
        // it runs.
        AndroidUtilities.runOnUIThread(recipientSearchRunnable, 550);
    }

    /**
     * Fills the preview row from a search result. The name and username come first, and the avatar
     * drawable is seeded with an id derived from the username so the placeholder stays the same
     * for the same name. An inline image decoded from the result's photo is shown directly;
     * otherwise the image view loads from a path, with the drawable as placeholder.
     */
    private void updateRecipientPreview(PremiumPurchaseController.RecipientResult result) {
        if (recipientPreviewLayout == null || result == null) {
            return;
        }
        String username = normalizeUsername(result.username);
        String displayName = !TextUtils.isEmpty(result.displayName) ? result.displayName : "@" + username;
        recipientPreviewName.setText(displayName);
        recipientPreviewUsername.setText("@" + username);
        recipientAvatarDrawable.setInfo(stableAvatarId(username), displayName, null);
        Bitmap inlineBitmap = getInlineRecipientPhoto(result.photo);
        if (inlineBitmap != null) {
            recipientPreviewAvatar.setImageBitmap(inlineBitmap);
            recipientPreviewLayout.setVisibility(View.VISIBLE);
            return;
        }
        // This branch runs when the photo was empty, was a URL or path, or could not be decoded
        // inline; with no path, only the placeholder drawable is shown.
        String photoPath = getRecipientPhotoPath(result.photo);
        if (!TextUtils.isEmpty(photoPath)) {
            recipientPreviewAvatar.setImage(ImageLocation.getForPath(photoPath), "50_50", recipientAvatarDrawable, photoPath);
        } else {
            recipientPreviewAvatar.setImage(null, null, recipientAvatarDrawable, null);
        }
        recipientPreviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the preview and drops its image; both views may be null outside gift mode.
     */
    private void clearRecipientPreview() {
        if (recipientPreviewLayout != null) {
            recipientPreviewLayout.setVisibility(View.GONE);
        }
        if (recipientPreviewAvatar != null) {
            recipientPreviewAvatar.clearImage();
        }
    }

    /**
     * Returns a bitmap only for inline photo data: the value is first unwrapped from an HTML src
     * attribute, and a result that is a URL, a file URI or an absolute path returns null so the
     * caller tries the path route instead.
     */
    private Bitmap getInlineRecipientPhoto(String photoData) {
        if (TextUtils.isEmpty(photoData)) {
            return null;
        }
        String source = extractImageSource(photoData.trim());
        if (TextUtils.isEmpty(source) || source.startsWith("http://") || source.startsWith("https://") || source.startsWith("file://") || source.startsWith("/")) {
            return null;
        }
        return decodeRecipientPhotoData(source);
    }

    /**
     * Turns the photo field into something the image loader can open. A URL or path is returned
     * unchanged; inline data is decoded and written once to the cache directory as a PNG, and that
     * file's path is returned. Null is returned when the data is empty, cannot be decoded or
     * cannot be written.
     */
    private String getRecipientPhotoPath(String photoData) {
        if (TextUtils.isEmpty(photoData)) {
            return null;
        }
        String source = extractImageSource(photoData.trim());
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        if (source.startsWith("http://") || source.startsWith("https://") || source.startsWith("file://") || source.startsWith("/")) {
            return source;
        }
        Bitmap bitmap = decodeRecipientPhotoData(source);
        if (!isUsableBitmap(bitmap)) {
            return null;
        }
        FileOutputStream stream = null;
        try {
            // The file name is the MD5 of the source string, so the same photo data maps to the
            // same cached file.
            File file = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), "premium_recipient_v2_" + Utilities.MD5(source) + ".png");
            // An existing file is reused without being written again; its path is returned either
            // way.
            if (!file.exists()) {
                stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            return file.getAbsolutePath();
        } catch (Exception ignored) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Accepts either a bare value or a fragment with a src= attribute. The value may be quoted (up
     * to the matching quote) or unquoted (up to the next space). For example, <img src="data:x">
     * gives data:x, and input with no src= is returned unchanged.
     */
    private String extractImageSource(String raw) {
        String source = raw;
        int srcIndex = source.indexOf("src=");
        if (srcIndex >= 0) {
            int valueStart = srcIndex + 4;
            while (valueStart < source.length() && source.charAt(valueStart) == ' ') {
                valueStart++;
            }
            // Spaces after "src=" are skipped; if the string ends there, the quote is 0 and the
            // unquoted branch takes the rest.
            char quote = valueStart < source.length() ? source.charAt(valueStart) : 0;
            if (quote == '"' || quote == '\'') {
                valueStart++;
                int valueEnd = source.indexOf(quote, valueStart);
                // If the closing quote is missing, everything after the opening quote is used.
                source = valueEnd > valueStart ? source.substring(valueStart, valueEnd) : source.substring(valueStart);
            } else {
                int valueEnd = source.indexOf(' ', valueStart);
                source = valueEnd > valueStart ? source.substring(valueStart, valueEnd) : source.substring(valueStart);
            }
        }
        return source;
    }

    /**
     * Decodes inline photo data into a bitmap. A base64 SVG data URI is rendered, and any other
     * "base64," payload goes through BitmapFactory. Decoding failures of any kind, including bad
     * base64 or encoding errors, end in null, as does any bitmap no larger than one pixel on a
     * side.
     */
    private Bitmap decodeRecipientPhotoData(String source) {
        try {
            String marker = "data:image/svg+xml;base64,";
            int markerIndex = source.indexOf(marker);
            // The SVG marker is checked first because the generic "base64," marker would also
            // match inside it.
            if (markerIndex >= 0) {
                // SVG payloads are always URL-decoded before base64 decoding; the other payloads
                // only when they contain '%'.
                String svg = new String(decodeBase64Data(source.substring(markerIndex + marker.length()), true), "UTF-8");
                // The hand-drawn render is tried first; SvgHelper at 44dp is the fallback when it
                // gives nothing usable, such as for an empty string.
                Bitmap renderedSvg = renderGeneratedSvgAvatar(svg);
                if (isUsableBitmap(renderedSvg)) {
                    return renderedSvg;
                }
                Bitmap svgBitmap = SvgHelper.getBitmap(svg, AndroidUtilities.dp(44), AndroidUtilities.dp(44), false);
                return isUsableBitmap(svgBitmap) ? svgBitmap : null;
            }
            marker = "base64,";
            int dataIndex = source.indexOf(marker);
            if (dataIndex >= 0) {
                byte[] data = decodeBase64Data(source.substring(dataIndex + marker.length()), false);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                return isUsableBitmap(bitmap) ? bitmap : null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Draws a 44dp square avatar from an SVG string without a full SVG parser. The background is a
     * top-to-bottom gradient between the first two stop-color values (or the fallback colors), and
     * over it sits the text of the first text element in bold white at 46% of the size, centered.
     */
    private Bitmap renderGeneratedSvgAvatar(String svg) {
        if (TextUtils.isEmpty(svg)) {
            return null;
        }
        int size = AndroidUtilities.dp(44);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int startColor = firstSvgColor(svg, "#72d5fd");
        int endColor = secondSvgColor(svg, "#2a9ef1");
        paint.setShader(new LinearGradient(0, 0, 0, size, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, size, size, paint);
        String text = extractSvgText(svg);
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        paint.setTypeface(AndroidUtilities.bold());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * 0.46f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The baseline is moved down by half of (ascent + descent), which is negative for typical
        // fonts, so the glyphs sit at the vertical center rather than above it.
        float baseline = size / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, size / 2f, baseline, paint);
        return bitmap;
    }

    /**
     * Reads the first stop-color="..." value; a missing or unparsable value falls back to the
     * given color.
     */
    private int firstSvgColor(String svg, String fallback) {
        return parseColorOrDefault(extractAfter(svg, "stop-color=\"", 0), fallback);
    }

    /**
     * Finds the second occurrence of the marker by searching again from just after the first; with
     * one or no occurrence, the index is -1 and the fallback color is used.
     */
    private int secondSvgColor(String svg, String fallback) {
        int first = svg.indexOf("stop-color=\"");
        int second = first >= 0 ? svg.indexOf("stop-color=\"", first + 1) : -1;
        return parseColorOrDefault(extractAfter(svg, "stop-color=\"", second), fallback);
    }

    /**
     * Returns the text between the marker and the next double quote, starting at fromIndex. A
     * negative start, a missing marker or an empty value gives null.
     */
    private String extractAfter(String svg, String marker, int fromIndex) {
        if (TextUtils.isEmpty(svg) || fromIndex < 0) {
            return null;
        }
        int markerIndex = svg.indexOf(marker, fromIndex);
        if (markerIndex < 0) {
            return null;
        }
        int valueStart = markerIndex + marker.length();
        int valueEnd = svg.indexOf('"', valueStart);
        return valueEnd > valueStart ? svg.substring(valueStart, valueEnd) : null;
    }

    /**
     * An empty value uses the fallback directly; a value that Color.parseColor rejects also falls
     * back, so the fallback must itself be a valid color string.
     */
    private int parseColorOrDefault(String color, String fallback) {
        try {
            return Color.parseColor(TextUtils.isEmpty(color) ? fallback : color);
        } catch (Exception ignored) {
            return Color.parseColor(fallback);
        }
    }

    /**
     * Takes the trimmed text between the end of the opening text tag and the closing text tag;
     * when nothing is found or it is blank, "?" is drawn instead.
     */
    private String extractSvgText(String svg) {
        int textStart = svg.indexOf(">", svg.indexOf("<text"));
        int textEnd = textStart >= 0 ? svg.indexOf("</text>", textStart) : -1;
        String text = textEnd > textStart ? svg.substring(textStart + 1, textEnd).trim() : "";
        return TextUtils.isEmpty(text) ? "?" : text;
    }

    /**
     * Treats null and any bitmap one pixel wide or high as unusable, so callers fall through to
     * their next option.
     */
    private boolean isUsableBitmap(Bitmap bitmap) {
        return bitmap != null && bitmap.getWidth() > 1 && bitmap.getHeight() > 1;
    }

    /**
     * Before URL-decoding, '+' is replaced with %2B, so base64 plus signs survive instead of
     * turning into spaces. Plain input without '%' is passed straight to Base64.decode.
     */
    private byte[] decodeBase64Data(String encoded, boolean isUrlEncoded) throws UnsupportedEncodingException {
        String value = isUrlEncoded || encoded.contains("%") ? URLDecoder.decode(encoded.replace("+", "%2B"), "UTF-8") : encoded;
        return Base64.decode(value, Base64.DEFAULT);
    }

    /**
     * Lowercases the username before hashing, so names that differ only in case get the same
     * avatar id; an empty value gives 0.
     */
    private long stableAvatarId(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        return value.toLowerCase(Locale.US).hashCode();
    }

    /**
     * Strips '+', spaces and dashes, then accepts only 12- or 13-character results that start with
     * 251. For example, "+251 11 000 0000" becomes "251110000000" (12 characters), while a number
     * with another prefix gives null.
     */
    private String normalizePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        String normalized = phone.replace("+", "").replace(" ", "").replace("-", "").trim();
        if ((normalized.length() == 12 || normalized.length() == 13) && normalized.startsWith("251")) {
            return normalized;
        }
        return null;
    }

    /**
     * One selectable plan row: a radio dot, the plan texts, an optional discount badge and an
     * optional price. The row keeps its package so selectPackage can match rows by month count.
     */
    private class PackageRow extends LinearLayout {
        final PremiumGiftPackage pkg;
        private final GradientDrawable background;
        private final RadioDot dot;
        private boolean checked;

        PackageRow(Context context, PremiumGiftPackage pkg) {
            super(context);
            this.pkg = pkg;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(AndroidUtilities.dp(14), AndroidUtilities.dp(12), AndroidUtilities.dp(14), AndroidUtilities.dp(12));
            background = new GradientDrawable();
            background.setCornerRadius(AndroidUtilities.dp(12));
            setBackground(background);

            dot = new RadioDot(context);
            addView(dot, LayoutHelper.createLinear(22, 22, Gravity.CENTER_VERTICAL, 0, 0, 12, 0));

            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(VERTICAL);
            TextView title = new TextView(context);
            title.setText(HulugramPremiumFragment.formatPlanTitle(pkg.months));
            title.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            title.setTypeface(AndroidUtilities.bold());
            textLayout.addView(title, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

            TextView subtitle = new TextView(context);
            subtitle.setText(HulugramPremiumFragment.formatPlanTitle(pkg.months));
            subtitle.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            subtitle.setSingleLine(true);
            textLayout.addView(subtitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 2, 0, 0));
            addView(textLayout, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));

            // The discount badge is added only for a positive percent, e.g. 15 shows "-15%".
            if (pkg.discountPercent > 0) {
                TextView discount = new TextView(context);
                discount.setText("-" + pkg.discountPercent + "%");
                discount.setTextColor(Color.WHITE);
                discount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                discount.setTypeface(AndroidUtilities.bold());
                discount.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(3), AndroidUtilities.dp(8), AndroidUtilities.dp(3));
                GradientDrawable discountBg = new GradientDrawable();
                discountBg.setCornerRadius(AndroidUtilities.dp(10));
                discountBg.setColor(getThemedColor(Theme.key_premiumGradient1));
                discount.setBackground(discountBg);
                addView(discount, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            }

            // The price label is added only for a positive value, matching formatEtb, which
            // returns an empty string otherwise.
            if (pkg.etbValue > 0) {
                TextView price = new TextView(context);
                price.setText(formatEtb(pkg.etbValue));
                price.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
                price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                price.setTypeface(AndroidUtilities.bold());
                addView(price, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 12, 0, 0, 0));
            }

            // Rows start unchecked, so this paints the unchecked style until selectPackage marks
            // one.
            updateColors();
        }

        /**
         * Returns early when the state does not change, so re-selecting the same plan does not
         * redraw every row.
         */
        void setChecked(boolean value) {
            if (checked == value) {
                return;
            }
            checked = value;
            dot.setChecked(value);
            updateColors();
        }

        /**
         * A checked row gets a tinted fill and a 2dp accent stroke; an unchecked row gets the gray
         * background and a faint 1dp stroke.
         */
        private void updateColors() {
            if (checked) {
                background.setColor(Theme.multAlpha(getThemedColor(Theme.key_premiumGradient2), 0.12f));
                background.setStroke(AndroidUtilities.dp(2), getThemedColor(Theme.key_premiumGradient2));
            } else {
                background.setColor(getThemedColor(Theme.key_windowBackgroundGray));
                background.setStroke(AndroidUtilities.dp(1), Theme.multAlpha(getThemedColor(Theme.key_dialogTextGray3), 0.25f));
            }
        }
    }

    /**
     * A small circle indicator: an outline ring, plus a filled inner circle when checked.
     */
    private class RadioDot extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean checked;

        RadioDot(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AndroidUtilities.dp(2));
        }

        void setChecked(boolean value) {
            checked = value;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The radius is half the smaller side minus the 2dp stroke width, so the ring is not
            // clipped. In a 22dp view the ring radius is 9dp, and the filled dot, 4dp smaller, has
            // a radius of 5dp.
            float radius = Math.min(cx, cy) - AndroidUtilities.dp(2);
            int color = getThemedColor(Theme.key_premiumGradient2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(checked ? color : Theme.multAlpha(getThemedColor(Theme.key_dialogTextGray3), 0.5f));
            canvas.drawCircle(cx, cy, radius, paint);
            if (checked) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawCircle(cx, cy, radius - AndroidUtilities.dp(4), paint);
            }
        }
    }
}
