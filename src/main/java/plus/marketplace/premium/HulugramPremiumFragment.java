/*
 * Builds a Premium purchase screen: it loads the plan list through PremiumPurchaseController,
 * shows each plan as a selectable row, and on the footer button asks the controller for a checkout
 * URL, which it opens in the browser before leaving. Signed-in users buy for their own public
 * username, paid from their account phone. In pre-login mode the flow has two steps. The recipient
 * username is first verified, either by a debounced lookup while typing or by the button, and then
 * a payer phone field appears for the purchase. The fields selectedMonths, purchasing,
 * preLoginPhoneStepVisible and the verified username/token pair are shared by every handler, and
 * they decide the button label and which step a click runs. The lower half turns recipient photo
 * strings (data URIs, HTML src fragments, paths and URLs) into a bitmap or a path the avatar view
 * can load.
 */
package plus.marketplace.premium;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import org.telegram.messenger.R;
import org.telegram.messenger.SvgHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Premium.PremiumButtonView;
import org.telegram.ui.LoginActivity;

/**
 * Call setPreLoginMode before the view is created, because addHeader, addPlansCard and the click
 * handlers read preLoginMode while they build and run.
 */
public class HulugramPremiumFragment extends BaseFragment {
    /**
     * Holds the rows currently on screen, in display order. populatePackages rebuilds it,
     * showStatus empties it, and selectPackage walks it to move the check mark.
     */
    private final ArrayList<PlanRow> planRows = new ArrayList<>();
    private LinearLayout packagesContainer;
    private ProgressBar progressBar;
    private TextView statusView;
    private PremiumButtonView buttonView;
    /**
     * Replaced by each load result, which may be null or empty; getSelectedPackage scans it by
     * month count.
     */
    private List<PremiumGiftPackage> packages = new ArrayList<>();
    /**
     * -1 means no plan is chosen. Any value of zero or less blocks both purchase paths and the
     * recipient lookup.
     */
    private int selectedMonths = -1;
    /**
     * Set while a lookup or purchase request is in flight and cleared in every callback. The click
     * handlers return early while it is set, so repeated taps do not start duplicate requests.
     */
    private boolean purchasing;
    private boolean preLoginMode;
    /**
     * Tells whether the second pre-login step (payer phone) is showing. addRecipientInput reads
     * it, so the step keeps its visibility when the recipient box is rebuilt.
     */
    private boolean preLoginPhoneStepVisible;
    private EditText recipientEditText;
    private EditText paymentPhoneEditText;
    private LinearLayout paymentPhoneContainer;
    private TextView recipientStatusView;
    private TextView recipientPreviewName;
    private TextView recipientPreviewUsername;
    private LinearLayout recipientPreviewLayout;
    private BackupImageView recipientPreviewAvatar;
    private AvatarDrawable recipientAvatarDrawable;
    /**
     * Normalized photo source of the avatar currently loading. The delayed fallback compares
     * against it so that a newer preview is not overwritten.
     */
    private String recipientPreviewPhotoSource;
    /**
     * These two strings mirror the typed text, because populatePackages and showStatus recreate
     * the input fields and refill them from these values.
     */
    private String recipientInputValue;
    private String paymentPhoneInputValue;
    /**
     * The verified username and token are set together after a successful lookup and cleared
     * together. A purchase starts only when the token is non-empty and the username still matches
     * the current input, ignoring case.
     */
    private String verifiedRecipientUsername;
    private String verifiedRecipientToken;
    /**
     * Goes up by one for every scheduled lookup. Each callback compares its captured value with
     * this field and ignores results from lookups that a later one has replaced.
     */
    private int recipientSearchSeq;
    private Runnable recipientSearchRunnable;
    private TLRPC.User currentUser;

    /**
     * Returns this so it can be chained onto the constructor before the fragment is presented.
     */
    public HulugramPremiumFragment setPreLoginMode() {
        preLoginMode = true;
        return this;
    }

    @Override
    public View createView(Context context) {
        // In pre-login mode this can be null, so startPurchase and onPurchaseClicked guard every
        // use of it.
        currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
        // The stock action bar is hidden because addHeader draws its own back or close button over
        // the gradient.
        actionBar.setAddToContainer(false);
        actionBar.setCastShadows(false);
        actionBar.setVisibility(View.GONE);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray));

        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The 82dp bottom margin leaves room for the footer that is overlaid at the bottom, so the
        // last card is not hidden under the buy button.
        root.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 0, 0, 0, 0, 82));

        addHeader(context, content);
        addPlansCard(context, content);
        addFeaturesCard(context, content);

        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setPadding(dp(16), dp(8), dp(16), dp(10));
        footer.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite));
        buttonView = new PremiumButtonView(context, dp(10), false, resourceProvider);
        buttonView.setButton("ይግዙ", v -> onPurchaseClicked());
        // The button stays disabled and dimmed until updateButton finds a selected package.
        buttonView.setEnabled(false);
        buttonView.setAlpha(0.55f);
        footer.addView(buttonView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        root.addView(footer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

        fragmentView = root;
        // When the feature is off, leaving is posted to the UI queue so that it runs after
        // createView has returned its view. The buy intent is cleared first.
        if (!EthioPremiumGate.isFeatureEnabled()) {
            AndroidUtilities.runOnUIThread(() -> {
                EthioPremiumGate.setBuyIntent(false);
                if (preLoginMode) {
                    continueToLogin(false);
                } else {
                    finishFragment();
                }
            });
        } else {
            loadPackages();
        }
        return fragmentView;
    }

    @Override
    public boolean onBackPressed(boolean byLongPress) {
        // In pre-login mode back moves on to the login screen. Returning false keeps the default
        // handling from also closing the fragment, which continueToLogin already replaces.
        if (preLoginMode) {
            continueToLogin(false);
            return false;
        }
        return super.onBackPressed(byLongPress);
    }

    @Override
    public void onFragmentDestroy() {
        // Cancels a pending debounced lookup so that it cannot run against this fragment after it
        // is destroyed.
        if (recipientSearchRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(recipientSearchRunnable);
            recipientSearchRunnable = null;
        }
        super.onFragmentDestroy();
    }

    private void addHeader(Context context, LinearLayout content) {
        PremiumGradientHeaderView header = new PremiumGradientHeaderView(context);
        header.setTopRadius(0);
        // The gradient header's star is hidden because a white icon and title are drawn in its
        // place.
        header.starView.setVisibility(View.GONE);

        ImageView back = new ImageView(context);
        // A close icon is shown in pre-login mode, where the button leads to login instead of
        // going back to a previous screen.
        back.setImageResource(preLoginMode ? R.drawable.ic_close_white : R.drawable.ic_ab_back);
        back.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));
        back.setPadding(dp(12), dp(12), dp(12), dp(12));
        back.setBackground(Theme.createSelectorDrawable(0x22ffffff, 1));
        back.setOnClickListener(v -> {
            if (preLoginMode) {
                continueToLogin(false);
            } else {
                finishFragment();
            }
        });
        // The margins are in pixels so that the button sits below the status bar, whose height is
        // itself in pixels.
        header.addView(back, LayoutHelper.createFrameMarginPx(48, 48, Gravity.TOP | Gravity.LEFT, dp(4), AndroidUtilities.statusBarHeight + dp(8), 0, 0));

        LinearLayout titleBox = new LinearLayout(context);
        titleBox.setOrientation(LinearLayout.VERTICAL);
        titleBox.setGravity(Gravity.CENTER_HORIZONTAL);
        titleBox.setPadding(dp(22), AndroidUtilities.statusBarHeight + dp(14), dp(22), 0);

        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.settings_premium);
        icon.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));
        GradientDrawable iconBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0x55ffffff, 0x22ffffff});
        iconBg.setShape(GradientDrawable.OVAL);
        icon.setBackground(iconBg);
        icon.setPadding(dp(16), dp(16), dp(16), dp(16));
        titleBox.addView(icon, LayoutHelper.createLinear(104, 104, Gravity.CENTER_HORIZONTAL));

        TextView title = new TextView(context);
        title.setText("ቴሌግራም ፕሪሚየም");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        title.setTypeface(AndroidUtilities.bold());
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(false);
        titleBox.addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 14, 0, 0));

        TextView benefit = new TextView(context);
        benefit.setText("ያለ Mastercard በቴሌብር ይግዙ። የተረጋገጠ ምልክት፣ ፈጣን OTP እና የTelegram Premium ባህሪያትን ያግኙ።");
        benefit.setTextColor(0xeeffffff);
        benefit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        benefit.setGravity(Gravity.CENTER);
        benefit.setLineSpacing(dp(2), 1f);
        benefit.setMaxLines(3);
        titleBox.addView(benefit, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 8, 0, 0));

        header.addView(titleBox, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        // The header has a fixed height of 318dp; the plans card below pulls up into it through a
        // negative top margin.
        content.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 318));
    }

    private void addPlansCard(Context context, LinearLayout content) {
        packagesContainer = new LinearLayout(context);
        packagesContainer.setOrientation(LinearLayout.VERTICAL);
        packagesContainer.setPadding(0, 0, 0, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getThemedColor(Theme.key_windowBackgroundWhite));
        bg.setCornerRadius(dp(16));
        packagesContainer.setBackground(bg);
        packagesContainer.setElevation(dp(2));
        // The -18dp top margin overlaps the rounded card onto the bottom of the header.
        content.addView(packagesContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 18f, -18f, 18f, 18f));

        // In pre-login mode the recipient input comes first in the card, above the spinner and
        // later above the plan rows.
        if (preLoginMode) {
            addRecipientInput(context);
        }

        // The spinner shows until the load callback arrives. populatePackages removes it, and
        // showStatus hides it.
        progressBar = new ProgressBar(context);
        packagesContainer.addView(progressBar, LayoutHelper.createLinear(36, 36, Gravity.CENTER_HORIZONTAL, 0, 28, 0, 28));

        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusView.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        statusView.setVisibility(View.GONE);
        packagesContainer.addView(statusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 20f, 24f, 20f, 24f));
    }

    private void addRecipientInput(Context context) {
        LinearLayout recipientBox = new LinearLayout(context);
        recipientBox.setOrientation(LinearLayout.VERTICAL);
        recipientBox.setPadding(dp(18), dp(16), dp(18), dp(12));

        TextView label = new TextView(context);
        label.setText("Premium የሚደርሰው username");
        label.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        label.setTypeface(AndroidUtilities.bold());
        recipientBox.addView(label, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        recipientEditText = new EditText(context);
        recipientEditText.setSingleLine(true);
        recipientEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        recipientEditText.setHint("@username");
        recipientEditText.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
        recipientEditText.setHintTextColor(getThemedColor(Theme.key_dialogTextHint));
        recipientEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        recipientEditText.setPadding(dp(14), 0, dp(14), 0);
        GradientDrawable edtBg = new GradientDrawable();
        edtBg.setColor(getThemedColor(Theme.key_windowBackgroundGray));
        edtBg.setCornerRadius(dp(10));
        edtBg.setStroke(dp(1), Theme.multAlpha(getThemedColor(Theme.key_dialogTextGray3), 0.22f));
        recipientEditText.setBackground(edtBg);
        // Refills text typed before a rebuild and moves the cursor to the end.
        if (!TextUtils.isEmpty(recipientInputValue)) {
            recipientEditText.setText(recipientInputValue);
            recipientEditText.setSelection(recipientEditText.length());
        }
        recipientEditText.setOnClickListener(v -> {
            recipientEditText.requestFocus();
            AndroidUtilities.showKeyboard(recipientEditText);
        });
        recipientEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Any edit stores the new text, collapses the phone step, drops the preview and
            // restarts the debounced lookup. scheduleRecipientSearch also clears the verified
            // pair, so a changed name always needs a new verification.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                recipientInputValue = s != null ? s.toString() : null;
                hidePaymentPhoneStep();
                clearRecipientPreview();
                scheduleRecipientSearch();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        recipientBox.addView(recipientEditText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 46, 0f, 8, 0, 0));

        recipientPreviewLayout = new LinearLayout(context);
        recipientPreviewLayout.setOrientation(LinearLayout.HORIZONTAL);
        recipientPreviewLayout.setGravity(Gravity.CENTER_VERTICAL);
        recipientPreviewLayout.setPadding(dp(12), dp(10), dp(12), dp(10));
        recipientPreviewLayout.setVisibility(View.GONE);
        GradientDrawable previewBg = new GradientDrawable();
        previewBg.setColor(getThemedColor(Theme.key_windowBackgroundGray));
        previewBg.setCornerRadius(dp(10));
        recipientPreviewLayout.setBackground(previewBg);

        FrameLayout avatarFrame = new FrameLayout(context);
        recipientPreviewAvatar = new BackupImageView(context);
        recipientPreviewAvatar.setRoundRadius(dp(22));
        recipientAvatarDrawable = new AvatarDrawable(resourceProvider);
        recipientAvatarDrawable.setTextSize(dp(18));
        avatarFrame.addView(recipientPreviewAvatar, LayoutHelper.createFrame(44, 44, Gravity.CENTER));
        recipientPreviewLayout.addView(avatarFrame, LayoutHelper.createLinear(44, 44, Gravity.CENTER_VERTICAL, 0, 0, 12, 0));

        LinearLayout previewText = new LinearLayout(context);
        previewText.setOrientation(LinearLayout.VERTICAL);
        recipientPreviewName = new TextView(context);
        recipientPreviewName.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
        recipientPreviewName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        recipientPreviewName.setTypeface(AndroidUtilities.bold());
        recipientPreviewUsername = new TextView(context);
        recipientPreviewUsername.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        recipientPreviewUsername.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        previewText.addView(recipientPreviewName, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        previewText.addView(recipientPreviewUsername, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 2, 0, 0));
        recipientPreviewLayout.addView(previewText, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));
        recipientBox.addView(recipientPreviewLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 10, 0, 0));

        paymentPhoneContainer = new LinearLayout(context);
        paymentPhoneContainer.setOrientation(LinearLayout.VERTICAL);
        // Rebuilt boxes keep the phone step's current visibility instead of always starting
        // hidden.
        paymentPhoneContainer.setVisibility(preLoginPhoneStepVisible ? View.VISIBLE : View.GONE);
        TextView phoneLabel = new TextView(context);
        phoneLabel.setText("የቴሌብር ክፍያ ስልክ");
        phoneLabel.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
        phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        phoneLabel.setTypeface(AndroidUtilities.bold());
        paymentPhoneContainer.addView(phoneLabel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 12, 0, 0));

        paymentPhoneEditText = new EditText(context);
        paymentPhoneEditText.setSingleLine(true);
        paymentPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        paymentPhoneEditText.setHint("09... or 251...");
        paymentPhoneEditText.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
        paymentPhoneEditText.setHintTextColor(getThemedColor(Theme.key_dialogTextHint));
        paymentPhoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        paymentPhoneEditText.setPadding(dp(14), 0, dp(14), 0);
        GradientDrawable phoneBg = new GradientDrawable();
        phoneBg.setColor(getThemedColor(Theme.key_windowBackgroundGray));
        phoneBg.setCornerRadius(dp(10));
        phoneBg.setStroke(dp(1), Theme.multAlpha(getThemedColor(Theme.key_dialogTextGray3), 0.22f));
        paymentPhoneEditText.setBackground(phoneBg);
        // Refills the payer phone after a rebuild, in the same way as the recipient field.
        if (!TextUtils.isEmpty(paymentPhoneInputValue)) {
            paymentPhoneEditText.setText(paymentPhoneInputValue);
            paymentPhoneEditText.setSelection(paymentPhoneEditText.length());
        }
        paymentPhoneEditText.setOnClickListener(v -> {
            paymentPhoneEditText.requestFocus();
            AndroidUtilities.showKeyboard(paymentPhoneEditText);
        });
        paymentPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Only stores the text. Validation happens in normalizePhone when the purchase is
            // clicked.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                paymentPhoneInputValue = s != null ? s.toString() : null;
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        paymentPhoneContainer.addView(paymentPhoneEditText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 46, 0f, 8, 0, 0));

        TextView phoneHint = new TextView(context);
        phoneHint.setText("ክፍያው በዚህ ቁጥር ይከፈታል። Premium ግን username ላይ ይደርሳል።");
        phoneHint.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        phoneHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        phoneHint.setLineSpacing(dp(1), 1f);
        paymentPhoneContainer.addView(phoneHint, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 4, 0, 0));
        recipientBox.addView(paymentPhoneContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        recipientStatusView = new TextView(context);
        recipientStatusView.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        recipientStatusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        recipientStatusView.setVisibility(View.GONE);
        recipientBox.addView(recipientStatusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 10, 0, 0));

        // Added before the spinner and status view, so the recipient box stays at the top of the
        // card.
        packagesContainer.addView(recipientBox, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        packagesContainer.addView(createDivider(context, 18), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 18f, 0f, 18f, 0f));
    }

    private void addFeaturesCard(Context context, LinearLayout content) {
        LinearLayout featureCard = new LinearLayout(context);
        featureCard.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getThemedColor(Theme.key_windowBackgroundWhite));
        bg.setCornerRadius(dp(14));
        featureCard.setBackground(bg);
        featureCard.setElevation(dp(1));
        content.addView(featureCard, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 18f, 0f, 18f, 28f));

        addTelegramPremiumFeatures(context, featureCard);
    }

    /**
     * The inset of the line comes from the layout params the caller passes; this method only sets
     * the faint color.
     */
    private View createDivider(Context context, int startDp) {
        View div = new View(context);
        div.setBackgroundColor(Theme.multAlpha(getThemedColor(Theme.key_dialogTextGray3), 0.16f));
        return div;
    }

    private void addTelegramPremiumFeatures(Context context, LinearLayout parent) {
        PremiumLocalFeatures.addFeatures(context, parent, currentAccount, resourceProvider, this);
    }

    /**
     * Both callbacks update the card. An empty or null list and an error each end in showStatus,
     * and an error's message text is not shown.
     */
    private void loadPackages() {
        PremiumPurchaseController.loadPackages(currentAccount, new PremiumPurchaseController.PackagesCallback() {
            @Override
            public void onPackages(List<PremiumGiftPackage> result) {
                // Stored before the empty check, so packages can be null after this assignment.
                packages = result;
                if (packages == null || packages.isEmpty()) {
                    showStatus("አሁን ምንም የፕሪሚየም ዕቅዶች የሉም።");
                    return;
                }
                populatePackages();
            }

            @Override
            public void onError(String message) {
                showStatus("የፕሪሚየም ዕቅዶችን መጫን አልተቻለም። እባክዎ እንደገና ይሞክሩ።");
            }
        });
    }

    /**
     * removeAllViews also detaches the spinner and statusView. showStatus later detects this
     * through statusView.getParent() and adds the status view back.
     */
    private void populatePackages() {
        packagesContainer.removeAllViews();
        // The recipient box was just removed, so it is built again; the typed values come back
        // from recipientInputValue and paymentPhoneInputValue.
        if (preLoginMode) {
            addRecipientInput(packagesContainer.getContext());
        }
        planRows.clear();
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);

        // Walks the list backwards, so the last package is shown first. For example, a list for 3,
        // 6 and 12 months shows rows for 12, 6 and 3, and planRows holds them in that same order.
        for (int i = packages.size() - 1; i >= 0; i--) {
            PremiumGiftPackage pkg = packages.get(i);
            PlanRow row = new PlanRow(getParentActivity(), pkg);
            row.setOnClickListener(v -> selectPackage(pkg.months));
            packagesContainer.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));
            // A divider follows every row except the one built when i is 0, which is the last row
            // shown.
            if (i > 0) {
                packagesContainer.addView(createDivider(getParentActivity(), 78), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 78f, 0f, 0f, 0f));
            }
            planRows.add(row);
        }
        // Selects the last element of the list, which is the top row shown.
        selectPackage(packages.get(packages.size() - 1).months);
    }

    private void selectPackage(int months) {
        selectedMonths = months;
        // A lookup is tied to the month count passed to searchRecipient, so changing plans
        // collapses the phone step. The lookup scheduled below clears the old verification.
        if (preLoginMode && preLoginPhoneStepVisible) {
            hidePaymentPhoneStep();
        }
        // Exactly one row gets checked, unless several packages share the same month count.
        for (PlanRow row : planRows) {
            row.setChecked(row.pkg.months == months);
        }
        updateButton();
        scheduleRecipientSearch();
    }

    /**
     * Returns without changes when no package matches selectedMonths, so the button keeps its
     * previous state.
     */
    private void updateButton() {
        PremiumGiftPackage pkg = getSelectedPackage();
        if (pkg == null || buttonView == null) {
            return;
        }
        buttonView.setEnabled(true);
        buttonView.setAlpha(1f);
        // In the first pre-login step the label is a plain "next" step, and otherwise a purchase
        // label with the formatted price. The click handler is set again with each label.
        String text = preLoginMode && !preLoginPhoneStepVisible
                ? "ቀጣይ"
                : PremiumUiText.purchaseFor(formatPrice(pkg));
        buttonView.setButton(text, v -> onPurchaseClicked(), false);
    }

    private void showStatus(CharSequence text) {
        // An empty server list after the cached one: the status takes the rows' place again.
        if (statusView.getParent() == null) {
            packagesContainer.removeAllViews();
            planRows.clear();
            selectedMonths = -1;
            if (preLoginMode) {
                addRecipientInput(packagesContainer.getContext());
            }
            packagesContainer.addView(statusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 20f, 24f, 20f, 24f));
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        statusView.setText(text);
        statusView.setVisibility(View.VISIBLE);
        // A status message always leaves the button disabled, since there is no plan to buy.
        if (buttonView != null) {
            buttonView.setEnabled(false);
            buttonView.setAlpha(0.55f);
        }
    }

    /**
     * The feature gate is checked again at click time. If it has been switched off, the screen
     * leaves as it does in createView.
     */
    private void onPurchaseClicked() {
        if (!EthioPremiumGate.isFeatureEnabled()) {
            EthioPremiumGate.setBuyIntent(false);
            if (preLoginMode) {
                continueToLogin(false);
            } else {
                finishFragment();
            }
            return;
        }
        if (preLoginMode) {
            onPreLoginPurchaseClicked();
            return;
        }
        // The signed-in path needs a chosen plan and a loaded user, and nothing must already be in
        // flight.
        if (purchasing || selectedMonths <= 0 || currentUser == null) {
            return;
        }
        // The purchase is looked up by the buyer's public username, so a user without one gets the
        // explanation dialog instead.
        if (!PremiumUsernameRequirement.hasPublicUsername(currentUser)) {
            showDialog(PremiumUsernameRequirement.createDialog(getParentActivity()));
            return;
        }
        // Only Ethiopian numbers starting with 251 survive normalizePhone. Any other number gives
        // null and shows a toast.
        String phone = normalizePhone(currentUser.phone);
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getParentActivity(), "ፕሪሚየም ለመግዛት በ251 የሚጀምር የኢትዮጵያ ስልክ ቁጥር ይጠቀሙ።", Toast.LENGTH_LONG).show();
            return;
        }
        // Set before the asynchronous call starts. The nested callbacks in both startPurchase
        // overloads clear it.
        purchasing = true;
        buttonView.setLoading(true);
        startPurchase(currentUser, phone);
    }

    /**
     * Runs one of two steps: while the phone step is hidden it verifies the recipient, and once it
     * is visible it starts the purchase.
     */
    private void onPreLoginPurchaseClicked() {
        if (purchasing || selectedMonths <= 0) {
            return;
        }
        // Prefers the live field text and falls back to the stored value when the field has not
        // been built.
        String recipient = normalizeUsername(recipientEditText != null ? recipientEditText.getText() : recipientInputValue);
        if (TextUtils.isEmpty(recipient)) {
            Toast.makeText(getParentActivity(), "መጀመሪያ የተቀባዩን የቴሌግራም የተጠቃሚ ስም ያስገቡ።", Toast.LENGTH_LONG).show();
            if (recipientEditText != null) {
                recipientEditText.requestFocus();
                AndroidUtilities.showKeyboard(recipientEditText);
            }
            return;
        }
        if (!preLoginPhoneStepVisible) {
            // If the debounced lookup has already verified this same username, the phone step
            // opens at once without another request.
            if (!TextUtils.isEmpty(verifiedRecipientToken) && recipient.equalsIgnoreCase(verifiedRecipientUsername)) {
                showPaymentPhoneStep();
                return;
            }
            purchasing = true;
            buttonView.setLoading(true);
            // Unlike the debounced lookup, this callback does not compare sequence numbers; the
            // purchasing flag blocks new clicks until it returns.
            PremiumPurchaseController.searchRecipient(currentAccount, recipient, selectedMonths, new PremiumPurchaseController.RecipientCallback() {
                @Override
                public void onRecipient(PremiumPurchaseController.RecipientResult result) {
                    purchasing = false;
                    buttonView.setLoading(false);
                    // A result counts only when it is found and carries a non-empty recipient
                    // token; anything else is treated as not found.
                    if (result == null || !result.found || TextUtils.isEmpty(result.recipient)) {
                        showRecipientError("ተቀባዩ አልተገኘም።");
                        return;
                    }
                    verifiedRecipientUsername = normalizeUsername(result.username);
                    verifiedRecipientToken = result.recipient;
                    String label = !TextUtils.isEmpty(result.displayName) ? result.displayName : "@" + verifiedRecipientUsername;
                    if (recipientStatusView != null) {
                        recipientStatusView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
                        recipientStatusView.setText(PremiumUiText.recipientFound(label));
                        recipientStatusView.setVisibility(View.VISIBLE);
                    }
                    updateRecipientPreview(result);
                    // After an explicit lookup the phone step opens straight away, while a
                    // debounced success only fills the status and preview.
                    showPaymentPhoneStep();
                }

                @Override
                public void onError(String message) {
                    purchasing = false;
                    buttonView.setLoading(false);
                    showRecipientError("መጀመሪያ ትክክለኛ ተቀባይ ይፈልጉ።");
                }
            });
            return;
        }
        // Step two: the payer phone is validated in the same way as on the signed-in path.
        String payerPhone = normalizePhone(paymentPhoneEditText != null ? paymentPhoneEditText.getText().toString() : paymentPhoneInputValue);
        if (TextUtils.isEmpty(payerPhone)) {
            Toast.makeText(getParentActivity(), "ፕሪሚየም ለመግዛት በ251 የሚጀምር የኢትዮጵያ ስልክ ቁጥር ይጠቀሙ።", Toast.LENGTH_LONG).show();
            if (paymentPhoneEditText != null) {
                paymentPhoneEditText.requestFocus();
                AndroidUtilities.showKeyboard(paymentPhoneEditText);
            }
            return;
        }
        // The verification must still match the current input. For example, a verified "alice"
        // accepts the input "Alice", while "alicia" collapses the step and shows an error.
        if (!TextUtils.isEmpty(verifiedRecipientToken) && recipient.equalsIgnoreCase(verifiedRecipientUsername)) {
            purchasing = true;
            buttonView.setLoading(true);
            startPurchase(recipient, verifiedRecipientToken, payerPhone);
            return;
        }
        hidePaymentPhoneStep();
        showRecipientError("መጀመሪያ ትክክለኛ ተቀባይ ይፈልጉ።");
    }

    // Debounced recipient lookup; results of superseded searches are dropped via recipientSearchSeq.
    private void scheduleRecipientSearch() {
        // Runs only in pre-login mode and only after the recipient box has been built.
        if (!preLoginMode || recipientStatusView == null) {
            return;
        }
        // Any reschedule drops the previous verification first, so a result found for an older
        // input cannot be used.
        verifiedRecipientUsername = null;
        verifiedRecipientToken = null;
        // The counter goes up even when the method returns early below, which makes any lookup
        // still in flight stale.
        final int seq = ++recipientSearchSeq;
        if (recipientSearchRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(recipientSearchRunnable);
            recipientSearchRunnable = null;
        }
        String username = normalizeUsername(recipientEditText != null ? recipientEditText.getText() : recipientInputValue);
        // Empty or invalid input, such as text with a space, hides the status and does not search.
        if (TextUtils.isEmpty(username)) {
            recipientStatusView.setVisibility(View.GONE);
            return;
        }
        // Without a chosen plan there is no lookup; selectPackage calls this method again once a
        // plan is set.
        if (selectedMonths <= 0) {
            return;
        }
        recipientStatusView.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        recipientStatusView.setText("ተቀባዩን በመፈተሽ ላይ...");
        recipientStatusView.setVisibility(View.VISIBLE);
        // The username is fixed now, but selectedMonths is read when the runnable runs 550 ms
        // later.
        recipientSearchRunnable = () -> PremiumPurchaseController.searchRecipient(currentAccount, username, selectedMonths, new PremiumPurchaseController.RecipientCallback() {
            @Override
            public void onRecipient(PremiumPurchaseController.RecipientResult result) {
                // Results of lookups replaced by a newer keystroke or plan change are ignored.
                if (seq != recipientSearchSeq) {
                    return;
                }
                if (result == null || !result.found || TextUtils.isEmpty(result.recipient)) {
                    showRecipientError("ተቀባዩ አልተገኘም።");
                    return;
                }
                verifiedRecipientUsername = normalizeUsername(result.username);
                verifiedRecipientToken = result.recipient;
                String label = !TextUtils.isEmpty(result.displayName) ? result.displayName : "@" + verifiedRecipientUsername;
                // A debounced success only updates the status and preview; the user still presses
                // the button to open the phone step.
                recipientStatusView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
                recipientStatusView.setText(PremiumUiText.recipientFound(label));
                updateRecipientPreview(result);
            }

            @Override
            public void onError(String message) {
                if (seq != recipientSearchSeq) {
                    return;
                }
                showRecipientError("መጀመሪያ ትክክለኛ ተቀባይ ይፈልጉ።");
            }
        });
        // Every call cancels the previous runnable before posting this one, so the lookup runs
        // only after 550 ms without further changes.
        AndroidUtilities.runOnUIThread(recipientSearchRunnable, 550);
    }

    /**
     * An error clears the verification, collapses the phone step and removes the preview, then
     * shows the message in red.
     */
    private void showRecipientError(String message) {
        verifiedRecipientUsername = null;
        verifiedRecipientToken = null;
        hidePaymentPhoneStep();
        clearRecipientPreview();
        if (recipientStatusView != null) {
            recipientStatusView.setTextColor(getThemedColor(Theme.key_text_RedRegular));
            recipientStatusView.setText(message);
            recipientStatusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tries three avatar sources in order: an inline image decoded directly, then a file or URL
     * path loaded by the image view, then the generated letter avatar.
     */
    private void updateRecipientPreview(PremiumPurchaseController.RecipientResult result) {
        if (recipientPreviewLayout == null || result == null) {
            return;
        }
        String username = normalizeUsername(result.username);
        String name = !TextUtils.isEmpty(result.displayName) ? result.displayName : "@" + username;
        recipientPreviewName.setText(name);
        recipientPreviewUsername.setText("@" + username);
        // stableAvatarId hashes the lowercased username, so the same name always gets the same
        // placeholder color whatever its case.
        recipientAvatarDrawable.setInfo(stableAvatarId(username), name, null);

        Bitmap photoBitmap = getInlineRecipientPhoto(result.photo);
        if (photoBitmap != null) {
            // Clearing the source makes any fallback still pending from an earlier path preview do
            // nothing.
            recipientPreviewPhotoSource = null;
            recipientPreviewAvatar.setImageBitmap(photoBitmap);
            recipientPreviewLayout.setVisibility(View.VISIBLE);
            return;
        }
        // getRecipientPhotoPath also records recipientPreviewPhotoSource, which the fallback check
        // below depends on.
        String photoPath = getRecipientPhotoPath(result.photo, name);
        if (!TextUtils.isEmpty(photoPath)) {
            recipientPreviewAvatar.setImage(ImageLocation.getForPath(photoPath), "50_50", recipientAvatarDrawable, photoPath);
            // If the photo has not loaded after a delay, the generated avatar replaces it.
            scheduleRecipientAvatarFallback(photoPath);
        } else {
            recipientPreviewAvatar.setImage(null, null, recipientAvatarDrawable, null);
        }
        recipientPreviewLayout.setVisibility(View.VISIBLE);
    }

    // Falls back to the generated avatar if the photo has not loaded after a while.
    private void scheduleRecipientAvatarFallback(String photoPath) {
        // After 3500 ms the fallback acts only if the preview is still visible, the photo source
        // is unchanged and the image view holds no bitmap.
        AndroidUtilities.runOnUIThread(() -> {
            if (recipientPreviewAvatar == null || recipientPreviewLayout == null || recipientPreviewLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            if (!TextUtils.equals(recipientPreviewPhotoSource, photoPath)) {
                return;
            }
            if (recipientPreviewAvatar.getImageReceiver().getBitmap() == null) {
                recipientPreviewAvatar.setImage(null, null, recipientAvatarDrawable, null);
            }
        }, 3500);
    }

    /**
     * Resetting the photo source also stops any pending avatar fallback.
     */
    private void clearRecipientPreview() {
        if (recipientPreviewLayout != null) {
            recipientPreviewLayout.setVisibility(View.GONE);
        }
        if (recipientPreviewAvatar != null) {
            recipientPreviewAvatar.clearImage();
        }
        recipientPreviewPhotoSource = null;
    }

    /**
     * The flag is set before updateButton so that the label switches from "next" to the priced
     * purchase text.
     */
    private void showPaymentPhoneStep() {
        preLoginPhoneStepVisible = true;
        if (paymentPhoneContainer != null) {
            paymentPhoneContainer.setVisibility(View.VISIBLE);
        }
        updateButton();
        if (paymentPhoneEditText != null) {
            paymentPhoneEditText.requestFocus();
            AndroidUtilities.showKeyboard(paymentPhoneEditText);
        }
    }

    /**
     * Returns early when both the flag and the view already say hidden, which avoids a redundant
     * updateButton call on every keystroke.
     */
    private void hidePaymentPhoneStep() {
        if (!preLoginPhoneStepVisible && (paymentPhoneContainer == null || paymentPhoneContainer.getVisibility() == View.GONE)) {
            return;
        }
        preLoginPhoneStepVisible = false;
        if (paymentPhoneContainer != null) {
            paymentPhoneContainer.setVisibility(View.GONE);
        }
        updateButton();
    }

    /**
     * Replaces this fragment with the login screen. If presentation fails, the fragment finishes
     * instead.
     */
    private void continueToLogin(boolean buyIntent) {
        if (buyIntent) {
            EthioPremiumGate.setBuyIntent(true);
        }
        LoginActivity loginActivity = new LoginActivity();
        if (!presentFragment(loginActivity, true)) {
            finishFragment();
        }
    }

    /**
     * The buyer's first and last name are sent when a user is loaded; in pre-login mode both are
     * null.
     */
    private void startPurchase(String recipientUsername, String recipientToken, String payerPhone) {
        PremiumPurchaseController.purchase(
                currentAccount,
                recipientUsername,
                selectedMonths,
                payerPhone,
                recipientToken,
                currentUser != null ? currentUser.first_name : null,
                currentUser != null ? currentUser.last_name : null,
                new PremiumPurchaseController.PurchaseCallback() {
                    @Override
                    public void onPaymentUrl(String checkoutUrl, double price) {
                        purchasing = false;
                        buttonView.setLoading(false);
                        EthioPremiumGate.setBuyIntent(false);
                        Browser.openUrl(getParentActivity(), checkoutUrl);
                        if (preLoginMode) {
                            continueToLogin(false);
                        } else {
                            finishFragment();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        purchasing = false;
                        buttonView.setLoading(false);
                        // Shows the server message when there is one, otherwise a default retry
                        // text.
                        Toast.makeText(getParentActivity(), TextUtils.isEmpty(message) ? "ግዢውን መጀመር አልተቻለም። እባክዎ እንደገና ይሞክሩ።" : message, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * The signed-in path resolves the recipient token for the user's own public username and then
     * hands over to the three-argument overload.
     */
    private void startPurchase(TLRPC.User user, String phone) {
        String recipient = normalizeUsername(UserObject.getPublicUsername(user));
        PremiumPurchaseController.searchRecipient(currentAccount, recipient, selectedMonths, new PremiumPurchaseController.RecipientCallback() {
            @Override
            public void onRecipient(PremiumPurchaseController.RecipientResult result) {
                // Every failure here has to clear purchasing and loading itself, because the
                // chained purchase is never reached.
                if (result == null || !result.found || TextUtils.isEmpty(result.recipient)) {
                    purchasing = false;
                    buttonView.setLoading(false);
                    Toast.makeText(getParentActivity(), "ተቀባዩ አልተገኘም።", Toast.LENGTH_LONG).show();
                    return;
                }
                startPurchase(recipient, result.recipient, phone);
            }

            @Override
            public void onError(String message) {
                purchasing = false;
                buttonView.setLoading(false);
                Toast.makeText(getParentActivity(), TextUtils.isEmpty(message) ? "መጀመሪያ ትክክለኛ ተቀባይ ይፈልጉ።" : message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A linear scan by month count; the first match wins if two packages share the same count.
     */
    private PremiumGiftPackage getSelectedPackage() {
        for (PremiumGiftPackage pkg : packages) {
            if (pkg.months == selectedMonths) {
                return pkg;
            }
        }
        return null;
    }

    static String formatPlanTitle(int months) {
        return PremiumUiText.planTitle(months);
    }

    /**
     * ETB is preferred whenever it is positive, otherwise USD is used. For example, etbValue 1500
     * gives "Br 1,500", etbValue 0 with usdValue 4.99 gives "$4.99", and both zero give an empty
     * string.
     */
    static String formatPrice(PremiumGiftPackage pkg) {
        if (pkg == null) {
            return "";
        }
        float value = pkg.etbValue > 0 ? pkg.etbValue : pkg.usdValue;
        if (value <= 0) {
            return "";
        }
        String symbol = pkg.etbValue > 0 ? "Br " : "$";
        long whole = (long) value;
        // Whole amounts drop the decimals, and fractional ones keep two. Locale.US keeps the comma
        // grouping and dot decimal the same on every device.
        if (value == whole) {
            return String.format(Locale.US, "%s%,d", symbol, whole);
        }
        return String.format(Locale.US, "%s%,.2f", symbol, value);
    }

    /**
     * One selectable plan row; selectPackage reads pkg to decide which row is checked.
     */
    private class PlanRow extends LinearLayout {
        final PremiumGiftPackage pkg;
        private final RadioDot dot;

        PlanRow(Context context, PremiumGiftPackage pkg) {
            super(context);
            this.pkg = pkg;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(dp(18), 0, dp(18), 0);

            dot = new RadioDot(context);
            addView(dot, LayoutHelper.createLinear(26, 26, Gravity.CENTER_VERTICAL, 0, 0, 18, 0));

            LinearLayout textBox = new LinearLayout(context);
            textBox.setOrientation(VERTICAL);
            LinearLayout titleRow = new LinearLayout(context);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = new TextView(context);
            title.setText(formatPlanTitle(pkg.months));
            title.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.setTypeface(AndroidUtilities.bold());
            titleRow.addView(title, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

            // The badge appears only for a positive discount, for example "-20%" when
            // discountPercent is 20.
            if (pkg.discountPercent > 0) {
                TextView discount = new TextView(context);
                discount.setText("-" + pkg.discountPercent + "%");
                discount.setTextColor(Color.WHITE);
                discount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                discount.setTypeface(AndroidUtilities.bold());
                discount.setPadding(dp(7), dp(2), dp(7), dp(2));
                GradientDrawable badge = new GradientDrawable();
                badge.setCornerRadius(dp(6));
                badge.setColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
                discount.setBackground(badge);
                titleRow.addView(discount, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 8, 0, 0, 0));
            }
            textBox.addView(titleRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            TextView subtitle = new TextView(context);
            subtitle.setText(formatPlanTitle(pkg.months));
            subtitle.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textBox.addView(subtitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 2, 0, 0));
            addView(textBox, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));

            TextView price = new TextView(context);
            price.setText(formatPrice(pkg));
            price.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
            price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            addView(price, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 12, 0, 0, 0));
        }

        void setChecked(boolean checked) {
            dot.setChecked(checked);
        }
    }

    /**
     * An unchecked dot is a faint gray ring. A checked dot is an accent ring with a filled center.
     */
    private class RadioDot extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean checked;

        RadioDot(Context context) {
            super(context);
            paint.setStrokeWidth(dp(2));
        }

        void setChecked(boolean value) {
            checked = value;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // For a 26dp view, cx is 13dp, so the ring radius is 10dp and the filled center is
            // 6dp.
            float radius = Math.min(cx, cy) - dp(3);
            int accent = getThemedColor(Theme.key_windowBackgroundWhiteBlueText);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(checked ? accent : Theme.multAlpha(getThemedColor(Theme.key_dialogTextGray3), 0.45f));
            canvas.drawCircle(cx, cy, radius, paint);
            if (checked) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(accent);
                canvas.drawCircle(cx, cy, radius - dp(4), paint);
            }
        }
    }

    /**
     * Returns a bitmap only for inline data. URLs and paths give null so that the caller takes the
     * path route.
     */
    private Bitmap getInlineRecipientPhoto(String photoData) {
        if (TextUtils.isEmpty(photoData)) {
            return null;
        }
        // Normalizing may turn a relative path into an https URL, which the checks below then
        // reject.
        photoData = normalizeImageSource(extractImageSource(photoData.trim()));
        if (TextUtils.isEmpty(photoData)
                || photoData.startsWith("http://")
                || photoData.startsWith("https://")
                || photoData.startsWith("file://")
                || photoData.startsWith("/")) {
            return null;
        }
        return decodeRecipientPhotoData(photoData);
    }

    private String getRecipientPhotoPath(String photoData, String name) {
        if (TextUtils.isEmpty(photoData)) {
            return null;
        }
        photoData = normalizeImageSource(extractImageSource(photoData.trim()));
        if (TextUtils.isEmpty(photoData)) {
            return null;
        }
        // Recorded before the branches, so the delayed avatar fallback can tell whether this
        // preview is still current.
        recipientPreviewPhotoSource = photoData;
        if (photoData.startsWith("file://")) {
            return photoData;
        }
        if (photoData.startsWith("/")) {
            File file = new File(photoData);
            return file.exists() ? photoData : null;
        }
        if (photoData.startsWith("http://") || photoData.startsWith("https://")) {
            return photoData;
        }
        // Inline image data is cached as a PNG so it can be loaded by path.
        Bitmap bitmap = decodeRecipientPhotoData(photoData);
        if (!isUsableBitmap(bitmap)) {
            return null;
        }
        FileOutputStream stream = null;
        try {
            // The cache file is keyed by the MD5 of the source, so the same data reuses an
            // existing file without writing it again.
            File file = getCachedRecipientPhotoFile(photoData);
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

    private String normalizeImageSource(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        value = value.trim();
        if (value.startsWith("//")) {
            return "https:" + value;
        }
        if (value.startsWith("/")) {
            File file = new File(value);
            return file.exists() ? value : "https://api.gateway.example" + value;
        }
        if (value.startsWith("www.")) {
            return "https://" + value;
        }
        if (value.startsWith("data:") || value.contains("base64,")) {
            return value;
        }
        if (value.contains("/") && !value.startsWith("http")) {
            return "https://api.gateway.example/" + value;
        }
        return value;
    }

    /**
     * One cache file per distinct source string, in the media cache directory.
     */
    private File getCachedRecipientPhotoFile(String source) {
        return new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), "premium_recipient_v2_" + Utilities.MD5(source) + ".png");
    }

    // Pulls the value of a src= attribute out of an HTML fragment, or returns the input unchanged.
    private String extractImageSource(String source) {
        // For example, in <img src="p.png" /> the opening quote is at index 9 and the closing one
        // at 15, so the result is "p.png". Without a closing quote, everything after the opening
        // quote is returned, and unquoted values stop at the next space.
        int srcIndex = source.indexOf("src=");
        if (srcIndex < 0) {
            return source;
        }
        int index = srcIndex + 4;
        while (index < source.length() && source.charAt(index) == ' ') {
            index++;
        }
        char quote = index < source.length() ? source.charAt(index) : 0;
        if (quote == '"' || quote == '\'') {
            int end = source.indexOf(quote, index + 1);
            return end > index + 1 ? source.substring(index + 1, end) : source.substring(index + 1);
        }
        int end = source.indexOf(' ', index);
        return end > index ? source.substring(index, end) : source.substring(index);
    }

    /**
     * SVG data URIs are tried first and rendered as a drawn avatar, or through SvgHelper at 44dp
     * if that fails. Other base64 data goes to BitmapFactory, and any exception or missing marker
     * gives null.
     */
    private Bitmap decodeRecipientPhotoData(String source) {
        try {
            int svgIndex = source.indexOf("data:image/svg+xml;base64,");
            if (svgIndex >= 0) {
                svgIndex += "data:image/svg+xml;base64,".length();
                // SVG payloads may be URI-encoded, so they are always URL-decoded before base64
                // decoding.
                String svg = new String(decodeBase64Data(source.substring(svgIndex), true), "UTF-8");
                Bitmap generated = renderGeneratedSvgAvatar(svg);
                if (isUsableBitmap(generated)) {
                    return generated;
                }
                Bitmap bitmap = SvgHelper.getBitmap(svg, dp(44), dp(44), false);
                return isUsableBitmap(bitmap) ? bitmap : null;
            }
            int base64Index = source.indexOf("base64,");
            if (base64Index >= 0) {
                byte[] bytes = decodeBase64Data(source.substring(base64Index + "base64,".length()), false);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                return isUsableBitmap(bitmap) ? bitmap : null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // Draws a gradient letter avatar from the colors and text of a generated SVG.
    private Bitmap renderGeneratedSvgAvatar(String svg) {
        // Draws a 44dp square with a vertical gradient from the SVG's first two stop-color values,
        // falling back to fixed blues when they are missing or invalid.
        if (TextUtils.isEmpty(svg)) {
            return null;
        }
        int size = dp(44);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int start = firstSvgColor(svg, "#72d5fd");
        int end = secondSvgColor(svg, "#2a9ef1");
        paint.setShader(new LinearGradient(0, 0, 0, size, start, end, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, size, size, paint);

        String text = extractSvgText(svg);
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        paint.setTypeface(AndroidUtilities.bold());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * 0.46f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Moving the baseline by half of ascent plus descent centers the glyphs vertically in the
        // square.
        float y = size / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, size / 2f, y, paint);
        return bitmap;
    }

    /**
     * Reads the first stop-color value from the start of the string.
     */
    private int firstSvgColor(String svg, String fallback) {
        return parseColorOrDefault(extractAfter(svg, "stop-color=\"", 0), fallback);
    }

    private int secondSvgColor(String svg, String fallback) {
        int first = svg.indexOf("stop-color=\"");
        // Starts one character past the first match to find the next stop-color. With fewer than
        // two matches the offset or result is negative, extractAfter returns null, and the
        // fallback color is used.
        int searchFrom = first >= 0 ? svg.indexOf("stop-color=\"", first + 1) : -1;
        return parseColorOrDefault(extractAfter(svg, "stop-color=\"", searchFrom), fallback);
    }

    /**
     * Returns the text between prefix and the next double quote, or null when the value is empty,
     * the prefix is missing or from is negative.
     */
    private String extractAfter(String source, String prefix, int from) {
        if (TextUtils.isEmpty(source) || from < 0) {
            return null;
        }
        int start = source.indexOf(prefix, from);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = source.indexOf('"', start);
        return end > start ? source.substring(start, end) : null;
    }

    /**
     * Invalid color strings fall back to the given default, which must itself be a valid color.
     */
    private int parseColorOrDefault(String color, String fallback) {
        try {
            return Color.parseColor(TextUtils.isEmpty(color) ? fallback : color);
        } catch (Exception ignored) {
            return Color.parseColor(fallback);
        }
    }

    /**
     * Takes the content of the first text element. If the element is missing, unclosed or empty,
     * the result is "?".
     */
    private String extractSvgText(String source) {
        int start = source.indexOf('>', source.indexOf("<text"));
        int end = start >= 0 ? source.indexOf("</text>", start) : -1;
        String text = end > start ? source.substring(start + 1, end).trim() : "";
        return TextUtils.isEmpty(text) ? "?" : text;
    }

    /**
     * Rejects null bitmaps and 1x1 or thinner images.
     */
    private boolean isUsableBitmap(Bitmap bitmap) {
        return bitmap != null && bitmap.getWidth() > 1 && bitmap.getHeight() > 1;
    }

    private byte[] decodeBase64Data(String data, boolean possiblyUriEncoded) throws UnsupportedEncodingException {
        // '+' is escaped to %2B first because URLDecoder turns '+' into a space, which would
        // corrupt the base64 text.
        if (possiblyUriEncoded || data.contains("%")) {
            data = URLDecoder.decode(data.replace("+", "%2B"), "UTF-8");
        }
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Empty names map to 0; other names hash their lowercased form, so "Alice" and "alice" share
     * one id.
     */
    private long stableAvatarId(String username) {
        if (TextUtils.isEmpty(username)) {
            return 0;
        }
        return username.toLowerCase(Locale.US).hashCode();
    }

    private String normalizePhone(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Strips every non-digit, so "+251 91 234 5678" becomes "251912345678".
        value = value.replaceAll("[^0-9]", "").trim();
        // Local numbers swap the leading 0 for 251: "0912345678" becomes "251912345678", which is
        // 12 digits.
        if (value.length() == 10 && value.startsWith("0")) {
            value = "251" + value.substring(1);
        }
        // Only 12- or 13-digit values starting with 251 are accepted; everything else gives null.
        if ((value.length() == 12 || value.length() == 13) && value.startsWith("251")) {
            return value;
        }
        return null;
    }

    private String normalizeUsername(CharSequence value) {
        if (value == null) {
            return null;
        }
        String username = value.toString().trim();
        // Removes any number of leading '@' signs along with the spaces after them, so "@@ alice"
        // becomes "alice".
        while (username.startsWith("@")) {
            username = username.substring(1).trim();
        }
        // Empty results and names containing a space give null, which callers treat as no
        // recipient.
        return username.length() > 0 && !username.contains(" ") ? username : null;
    }
}
