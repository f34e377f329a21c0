/*
 * Shows a bottom sheet where the signed-in user picks a paid premium package to gift to a given
 * recipient and then starts the payment. The constructor builds the layout once. `loadPackages`
 * fetches the package list, and `populatePackages` turns it into selectable `PlanRow`s.
 * `selectPackage` and `updateGiftButton` keep the checked row, `selectedMonths` and the gift
 * button in step. A tap on the button passes the feature gate, the username rule and the phone
 * check, then follows one of two purchase paths. Both paths end by opening a payment URL and
 * dismissing the sheet, or by showing a toast and re-arming the button.
 */
package plus.marketplace.premium;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Premium.PremiumButtonView;

public class GiftHulugramPremiumSheet extends BottomSheet {
    /**
     * Account index passed to every controller, avatar and feature call so they act on the same
     * session.
     */
    private final int currentAccount;
    /**
     * The buyer, not the gift recipient; its phone and names are sent with the purchase.
     */
    private final TLRPC.User currentUser;
    private final Theme.ResourcesProvider resourcesProvider;
    private final ArrayList<TLRPC.User> frequentUsers = new ArrayList<>();
    /**
     * Rows currently shown in the plan card, in display order; `selectPackage` walks this list to
     * move the check mark.
     */
    private final ArrayList<PlanRow> planRows = new ArrayList<>();
    /**
     * When true, the recipient is identified by numeric user id and needs no public username.
     */
    private final boolean allowTelegramIdPurchase;
    private LinearLayout root;
    private TextView statusView;
    private PremiumButtonView giftButton;
    /**
     * The gift recipient, set by `showGiftPlans`; `onGiftClicked` does nothing while it is null.
     */
    private TLRPC.User selectedUser;
    /**
     * Starts as an empty list, so the first `showGiftPlans` call takes the loading branch.
     */
    private List<PremiumGiftPackage> packages = new ArrayList<>();
    /**
     * Months of the chosen package, or -1 for none; values of 0 or below block `onGiftClicked`.
     */
    private int selectedMonths = -1;
    /**
     * Set while a purchase request is in flight so repeated taps are ignored; every purchase
     * callback clears it.
     */
    private boolean purchasing;
    private ProgressBar progressBar;

    /**
     * Convenience form that takes the username-based purchase path.
     */
    public GiftHulugramPremiumSheet(Context context, int account, Theme.ResourcesProvider resourcesProvider,
                                    TLRPC.User user) {
        this(context, account, resourcesProvider, user, false);
    }

    public GiftHulugramPremiumSheet(Context context, int account, Theme.ResourcesProvider resourcesProvider,
                                    TLRPC.User user, boolean allowTelegramIdPurchase) {
        super(context, false, resourcesProvider);
        this.currentAccount = account;
        this.resourcesProvider = resourcesProvider;
        // The buyer is read from the account's session, while `user` is the recipient passed on to
        // `showGiftPlans`.
        this.currentUser = UserConfig.getInstance(account).getCurrentUser();
        this.allowTelegramIdPurchase = allowTelegramIdPurchase;
        setApplyTopPadding(false);
        setApplyBottomPadding(false);
        setAllowNestedScroll(true);
        fixNavigationBar(getThemedColor(Theme.key_windowBackgroundWhite));

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite));
        // `root` is kept as a field because `showGiftPlans` clears and refills it.
        setCustomView(root);

        showGiftPlans(user);
    }

    /**
     * Rebuilds the whole content: a scrolling area with header, plan card and features card,
     * followed by the gift button. The button sits outside the scroll view, so it stays below the
     * list rather than scrolling with it.
     */
    private void showGiftPlans(TLRPC.User user) {
        selectedUser = user;
        // Clears earlier content so a rebuild does not stack a second set of views.
        root.removeAllViews();
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray));
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout scrollContent = new LinearLayout(getContext());
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        scrollContent.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray));
        scrollView.addView(scrollContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // The scroll area has a fixed height of 500 rather than wrapping its content, which leaves
        // the button added after it directly beneath.
        root.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 500));

        PremiumGradientHeaderView header = new PremiumGradientHeaderView(getContext());
        header.starView.setVisibility(View.GONE);
        LinearLayout headerText = new LinearLayout(getContext());
        headerText.setOrientation(LinearLayout.VERTICAL);
        headerText.setGravity(Gravity.CENTER_HORIZONTAL);
        headerText.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(16), AndroidUtilities.dp(24), AndroidUtilities.dp(16));

        BackupImageView avatar = new BackupImageView(getContext());
        avatar.setRoundRadius(AndroidUtilities.dp(32));
        AvatarDrawable avatarDrawable = new AvatarDrawable(resourcesProvider);
        avatarDrawable.setInfo(currentAccount, user);
        avatar.setImage(ImageLocation.getForUser(currentAccount, user, ImageLocation.TYPE_SMALL), "64_64",
                avatarDrawable, user);
        headerText.addView(avatar, LayoutHelper.createLinear(64, 64, Gravity.CENTER_HORIZONTAL));

        TextView title = new TextView(getContext());
        // Fixed header title shown in white over the gradient.
        title.setText("\u1274\u120c\u130d\u122b\u121d \u1355\u122a\u121a\u12e8\u121d \u12ed\u1238\u120d\u1219");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        title.setTypeface(AndroidUtilities.bold());
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(false);
        headerText.addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));

        TextView subtitle = new TextView(getContext());
        // Subtitle text is built from the recipient's first name.
        subtitle.setText(PremiumUiText.giftGiveAccess(UserObject.getFirstName(user)));
        subtitle.setTextColor(0xEEFFFFFF);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setMaxLines(2);
        subtitle.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        headerText.addView(subtitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 6, 0, 0));
        header.addView(headerText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER));
        scrollContent.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 190));

        LinearLayout planCard = new LinearLayout(getContext());
        planCard.setOrientation(LinearLayout.VERTICAL);
        planCard.setPadding(0, 0, 0, 0);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(getThemedColor(Theme.key_windowBackgroundWhite));
        cardBg.setCornerRadius(AndroidUtilities.dp(16));
        planCard.setBackground(cardBg);
        planCard.setElevation(AndroidUtilities.dp(2));
        // negative top margin makes the card overlap the header
        scrollContent.addView(planCard, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 18, -18, 18, 18));

        // The spinner and the status text share the plan card with the package rows.
        // `populatePackages` removes both when rows arrive, and `showStatus` replaces the spinner
        // with a message.
        progressBar = new ProgressBar(getContext());
        planCard.addView(progressBar, LayoutHelper.createLinear(36, 36, Gravity.CENTER_HORIZONTAL, 0, 28, 0, 28));
        statusView = new TextView(getContext());
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusView.setVisibility(View.GONE);
        planCard.addView(statusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 24));

        LinearLayout featuresCard = new LinearLayout(getContext());
        featuresCard.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable featuresBg = new GradientDrawable();
        featuresBg.setColor(getThemedColor(Theme.key_windowBackgroundWhite));
        featuresBg.setCornerRadius(AndroidUtilities.dp(14));
        featuresCard.setBackground(featuresBg);
        featuresCard.setElevation(AndroidUtilities.dp(1));
        scrollContent.addView(featuresCard, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 18, 0, 18, 28));
        addTelegramPremiumFeatures(featuresCard);

        // Created disabled at reduced alpha. Only `updateGiftButton` enables it, and only once a
        // package matching `selectedMonths` exists.
        giftButton = new PremiumButtonView(getContext(), AndroidUtilities.dp(8), false, resourcesProvider);
        giftButton.setButton("\u1355\u122a\u121a\u12e8\u121d \u12ed\u1238\u120d\u1219", v -> onGiftClicked());
        giftButton.setEnabled(false);
        giftButton.setAlpha(0.55f);
        root.addView(giftButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52, 16, 8, 16, 8));

        // Reuses packages already held instead of fetching again; with the initial empty list the
        // fetch runs.
        if (packages == null || packages.isEmpty()) {
            loadPackages(planCard);
        } else {
            populatePackages(planCard);
        }
    }

    /**
     * Asks the controller for packages and either builds rows or shows a status message.
     * `planCard` is captured so a later callback can swap rows and status.
     */
    private void loadPackages(LinearLayout planCard) {
        PremiumPurchaseController.loadPackages(currentAccount, new PremiumPurchaseController.PackagesCallback() {
            @Override
            public void onPackages(List<PremiumGiftPackage> result) {
                // Stored before the check, so a null or empty result replaces any earlier list.
                packages = result;
                if (packages == null || packages.isEmpty()) {
                    // An empty server list after the cached one: the status takes the rows' place again.
                    if (statusView.getParent() == null) {
                        planCard.removeAllViews();
                        planRows.clear();
                        selectedMonths = -1;
                        planCard.addView(statusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 24));
                    }
                    showStatus("\u12a0\u1201\u1295 \u121d\u1295\u121d \u12e8\u1355\u122a\u121a\u12e8\u121d \u12d5\u1245\u12f6\u127d \u12e8\u1209\u121d\u1362");
                } else {
                    populatePackages(planCard);
                }
            }

            @Override
            public void onError(String message) {
                // A load failure leaves any rows already shown in place and only displays the
                // fixed error text, disabling the button.
                showStatus("\u12e8\u1355\u122a\u121a\u12e8\u121d \u12d5\u1245\u12f6\u127d\u1295 \u1218\u132b\u1295 \u12a0\u120d\u1270\u127b\u1208\u121d\u1362 \u12a5\u1263\u12ad\u12ce \u12a5\u1295\u12f0\u1308\u1293 \u12ed\u121e\u12ad\u1229\u1362");
            }
        });
    }

    /**
     * Precondition: `packages` is non-empty, since the final line reads its last element. Both
     * callers check this first.
     */
    private void populatePackages(LinearLayout planCard) {
        // Removes the spinner and the status view along with any old rows. Hiding them as well
        // means a later `showStatus` must make the status visible explicitly.
        planCard.removeAllViews();
        planRows.clear();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
        // Walks the list backwards, so the last package is shown first. For months [1, 3, 12] the
        // rows read 12, 3, 1, with dividers after 12 and 3 only, because `i > 0` skips the divider
        // after the index-0 row.
        for (int i = packages.size() - 1; i >= 0; i--) {
            PremiumGiftPackage pkg = packages.get(i);
            PlanRow row = new PlanRow(getContext(), pkg);
            row.setOnClickListener(v -> selectPackage(pkg.months));
            planCard.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));
            if (i > 0) {
                planCard.addView(createDivider(getContext()), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 78, 0, 0, 0));
            }
            // Added after the view, so `planRows` ends in display order rather than list order.
            planRows.add(row);
        }
        // Preselects the last package in the list, which is the topmost row.
        selectPackage(packages.get(packages.size() - 1).months);
    }

    /**
     * Thin line in the gray text color at 16% alpha; its left margin is set by the caller.
     */
    private View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(Theme.multAlpha(getThemedColor(Theme.key_dialogTextGray3), 0.16f));
        return divider;
    }

    /**
     * Months act as the key, so if two packages share a month count both rows show as checked and
     * `getSelectedPackage` returns the first match.
     */
    private void selectPackage(int months) {
        selectedMonths = months;
        for (PlanRow row : planRows) {
            row.setChecked(row.pkg.months == months);
        }
        updateGiftButton();
    }

    /**
     * Only ever enables the button, relabelling it with the selected package's formatted price.
     * When no package matches, the button keeps its previous state; disabling is left to
     * `showStatus`.
     */
    private void updateGiftButton() {
        PremiumGiftPackage pkg = getSelectedPackage();
        if (pkg != null && giftButton != null) {
            giftButton.setEnabled(true);
            giftButton.setAlpha(1f);
            giftButton.setButton(PremiumUiText.giftFor(HulugramPremiumFragment.formatPrice(pkg)), v -> onGiftClicked(), false);
        }
    }

    /**
     * Used for both the empty-list and the error case. Each component is null-checked.
     */
    private void showStatus(CharSequence message) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (statusView != null) {
            statusView.setText(message);
            statusView.setVisibility(View.VISIBLE);
        }
        if (giftButton != null) {
            // Disabled because a status message means there is no usable selection.
            giftButton.setEnabled(false);
            giftButton.setAlpha(0.55f);
        }
    }

    /**
     * Runs its checks in order before any network call. First the feature gate: if the feature is
     * off, the buy intent is cleared and the sheet closes. Then in-flight and selection guards,
     * the username rule and the buyer's phone.
     */
    private void onGiftClicked() {
        if (!EthioPremiumGate.isFeatureEnabled()) {
            EthioPremiumGate.setBuyIntent(false);
            dismiss();
            return;
        }
        if (purchasing || selectedMonths <= 0 || selectedUser == null) {
            return;
        }
        // The username path searches for the recipient by public username, so without one a dialog
        // explains the requirement and nothing is sent.
        if (!allowTelegramIdPurchase && !PremiumUsernameRequirement.hasPublicUsername(selectedUser)) {
            PremiumUsernameRequirement.createDialog(getContext()).show();
            return;
        }
        // The phone belongs to the buyer and must pass `normalizePhone`; any number it rejects
        // ends here with a long toast.
        String phone = normalizePhone(currentUser != null ? currentUser.phone : null);
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "\u1355\u122a\u121a\u12e8\u121d \u1208\u1218\u130d\u12db\u1275 \u1260251 \u12e8\u121a\u1300\u121d\u122d \u12e8\u12a2\u1275\u12ee\u1335\u12eb \u1235\u120d\u12ad \u1241\u1325\u122d \u12ed\u1320\u1240\u1219\u1362", Toast.LENGTH_LONG).show();
            return;
        }
        // Marked busy and put into the loading state before the asynchronous call. Each success
        // and error callback undoes both.
        purchasing = true;
        giftButton.setLoading(true);
        if (allowTelegramIdPurchase) {
            startGiftPurchaseByTelegramId(selectedUser.id, phone);
        } else {
            startGiftPurchase(selectedUser, phone);
        }
    }

    /**
     * Single request by recipient id. On success it clears the buy intent, opens the returned
     * payment URL in the browser and closes the sheet; `amount` is not used.
     */
    private void startGiftPurchaseByTelegramId(long recipientUserId, String phone) {
        PremiumPurchaseController.purchaseByTelegramId(currentAccount, recipientUserId, selectedMonths, phone,
                currentUser != null ? currentUser.first_name : null,
                currentUser != null ? currentUser.last_name : null,
                new PremiumPurchaseController.PurchaseCallback() {
                    @Override
                    public void onPaymentUrl(String paymentUrl, double amount) {
                        purchasing = false;
                        giftButton.setLoading(false);
                        EthioPremiumGate.setBuyIntent(false);
                        Browser.openUrl(getContext(), paymentUrl);
                        dismiss();
                    }

                    @Override
                    public void onError(String message) {
                        purchasing = false;
                        giftButton.setLoading(false);
                        // Shows the server's message when it has one, otherwise a fixed fallback
                        // text.
                        Toast.makeText(getContext(), TextUtils.isEmpty(message)
                                ? "\u130d\u12e2\u12cd\u1295 \u1218\u1300\u1218\u122d \u12a0\u120d\u1270\u127b\u1208\u121d\u1362 \u12a5\u1263\u12ad\u12ce \u12a5\u1295\u12f0\u1308\u1293 \u12ed\u121e\u12ad\u1229\u1362" : message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Two requests in sequence: `searchRecipient` resolves the username, then `purchase` is sent
     * with the resolved `result.recipient`. The second request is only made when the first reports
     * a non-empty recipient.
     */
    private void startGiftPurchase(TLRPC.User recipient, String phone) {
        // For example "@alice" becomes "alice"; a missing username becomes null.
        String username = normalizeUsername(UserObject.getPublicUsername(recipient));
        PremiumPurchaseController.searchRecipient(currentAccount, username, selectedMonths,
                new PremiumPurchaseController.RecipientCallback() {
                    @Override
                    public void onRecipient(PremiumPurchaseController.RecipientResult result) {
                        // A null result, `found` false or an empty recipient string all count as
                        // not found. The busy state is reset here because no purchase request
                        // follows.
                        if (result == null || !result.found || TextUtils.isEmpty(result.recipient)) {
                            purchasing = false;
                            giftButton.setLoading(false);
                            Toast.makeText(getContext(), "\u1270\u1240\u1263\u12e9 \u12a0\u120d\u1270\u1308\u1298\u121d\u1362", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // `selectedMonths` is read again at this point, so it is the value current
                        // when the search returns.
                        PremiumPurchaseController.purchase(currentAccount, username, selectedMonths, phone,
                                result.recipient,
                                currentUser != null ? currentUser.first_name : null,
                                currentUser != null ? currentUser.last_name : null,
                                new PremiumPurchaseController.PurchaseCallback() {
                                    @Override
                                    public void onPaymentUrl(String paymentUrl, double amount) {
                                        purchasing = false;
                                        giftButton.setLoading(false);
                                        EthioPremiumGate.setBuyIntent(false);
                                        Browser.openUrl(getContext(), paymentUrl);
                                        dismiss();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        purchasing = false;
                                        giftButton.setLoading(false);
                                        Toast.makeText(getContext(), TextUtils.isEmpty(message)
                                                ? "\u130d\u12e2\u12cd\u1295 \u1218\u1300\u1218\u122d \u12a0\u120d\u1270\u127b\u1208\u121d\u1362 \u12a5\u1263\u12ad\u12ce \u12a5\u1295\u12f0\u1308\u1293 \u12ed\u121e\u12ad\u1229\u1362" : message, Toast.LENGTH_LONG).show();
                                    }
                                });
                    }

                    // Failure of the search step; the fallback text differs from the one used for
                    // purchase errors.
                    @Override
                    public void onError(String message) {
                        purchasing = false;
                        giftButton.setLoading(false);
                        Toast.makeText(getContext(), TextUtils.isEmpty(message)
                                ? "\u1218\u1300\u1218\u122a\u12eb \u1275\u12ad\u12ad\u1208\u129b \u1270\u1240\u1263\u12ed \u12ed\u1348\u120d\u1309\u1362" : message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Fills the features card with the shared local feature list for this account and theme.
     */
    private void addTelegramPremiumFeatures(LinearLayout card) {
        PremiumLocalFeatures.addFeatures(getContext(), card, currentAccount, resourcesProvider);
    }

    /**
     * Linear search of `packages` for the first entry whose months equal `selectedMonths`; returns
     * null when nothing matches, including when `selectedMonths` is -1.
     */
    private PremiumGiftPackage getSelectedPackage() {
        for (PremiumGiftPackage pkg : packages) {
            if (pkg.months == selectedMonths) {
                return pkg;
            }
        }
        return null;
    }

    // accepts only Ethiopian numbers (country code 251), returned without "+", spaces or dashes
    private String normalizePhone(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // "+251 91-234-5678" becomes "251912345678": 12 characters starting with "251", so it is
        // accepted. "0912345678" fails the prefix check.
        String phone = value.replace("+", "").replace(" ", "").replace("-", "").trim();
        if ((phone.length() != 12 && phone.length() != 13) || !phone.startsWith("251")) {
            return null;
        }
        return phone;
    }

    private String normalizeUsername(CharSequence value) {
        if (value == null) {
            return null;
        }
        String username = value.toString().trim();
        while (username.startsWith("@")) {
            username = username.substring(1);
        }
        return TextUtils.isEmpty(username) ? null : username;
    }

    /**
     * One selectable package line: a radio dot, a title column with an optional discount badge and
     * a second line, and the price on the right. Clicks are attached by `populatePackages`.
     */
    private class PlanRow extends LinearLayout {
        /**
         * Read by `selectPackage` to decide whether this row is checked.
         */
        final PremiumGiftPackage pkg;
        private final RadioDot dot;

        PlanRow(Context context, PremiumGiftPackage pkg) {
            super(context);
            this.pkg = pkg;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);

            dot = new RadioDot(context);
            addView(dot, LayoutHelper.createLinear(26, 26, Gravity.CENTER_VERTICAL, 0, 0, 18, 0));

            LinearLayout col = new LinearLayout(context);
            col.setOrientation(VERTICAL);
            LinearLayout titleRow = new LinearLayout(context);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = new TextView(context);
            title.setText(HulugramPremiumFragment.formatPlanTitle(pkg.months));
            title.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.setTypeface(AndroidUtilities.bold());
            titleRow.addView(title, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The badge appears only for a positive discount, for example "-20%" when
            // `discountPercent` is 20.
            if (pkg.discountPercent > 0) {
                TextView discount = new TextView(context);
                discount.setText("-" + pkg.discountPercent + "%");
                discount.setTextColor(Color.WHITE);
                discount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                discount.setTypeface(AndroidUtilities.bold());
                discount.setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(2), AndroidUtilities.dp(7), AndroidUtilities.dp(2));
                GradientDrawable discountBg = new GradientDrawable();
                discountBg.setCornerRadius(AndroidUtilities.dp(6));
                discountBg.setColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
                discount.setBackground(discountBg);
                titleRow.addView(discount, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL, 8, 0, 0, 0));
            }
            col.addView(titleRow, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            TextView subtitle = new TextView(context);
            subtitle.setText(HulugramPremiumFragment.formatPlanTitle(pkg.months));
            subtitle.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            subtitle.setSingleLine(true);
            col.addView(subtitle, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 3, 0, 0));
            // Zero width with weight 1 makes the text column take all the space left between the
            // dot and the price.
            addView(col, LayoutHelper.createLinear(0, LayoutParams.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));

            TextView price = new TextView(context);
            price.setText(HulugramPremiumFragment.formatPrice(pkg));
            price.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
            price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(price, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL, 12, 0, 0, 0));
        }

        void setChecked(boolean checked) {
            dot.setChecked(checked);
        }
    }

    /**
     * Circular radio indicator drawn in `onDraw`: a ring, plus a filled center when checked.
     */
    private class RadioDot extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean checked;

        RadioDot(Context context) {
            super(context);
            // Stroke width applies to the ring; the filled center uses `FILL` style, where stroke
            // width has no effect.
            paint.setStrokeWidth(AndroidUtilities.dp(2));
        }

        /**
         * `invalidate` forces a redraw so the new state shows.
         */
        void setChecked(boolean value) {
            checked = value;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Inset so the 2dp stroke, centered on the circle's path, stays inside the view. For
            // the 26dp dot used by `PlanRow`, the center is at 13dp, the ring radius is 10dp and
            // the filled center's radius is 6dp.
            float radius = Math.min(cx, cy) - AndroidUtilities.dp(3);
            int color = getThemedColor(Theme.key_windowBackgroundWhiteBlueText);
            paint.setStyle(Paint.Style.STROKE);
            // Checked rings use the accent color; unchecked rings use gray at 45% alpha.
            paint.setColor(checked ? color : Theme.multAlpha(getThemedColor(Theme.key_dialogTextGray3), 0.45f));
            canvas.drawCircle(cx, cy, radius, paint);
            if (checked) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawCircle(cx, cy, radius - AndroidUtilities.dp(4), paint);
            }
        }
    }
}
