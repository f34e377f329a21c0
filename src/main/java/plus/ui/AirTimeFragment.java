/*
 * Runs the airtime purchase screen: an amount field with chips and bonus text, a phone field with
 * a contact picker, payment providers and, when opened without arguments, a spending summary and
 * transaction list. Cached configuration and providers from PlusConfig show first and are then
 * replaced by ServicesDataController results. Each load ends in updateRows, which renumbers the
 * row index fields that ListAdapter maps to view types and DiffCallback compares against a saved
 * snapshot. The bottom button checks the input before sendRequest starts a top-up, and an
 * airtimeNotification opens a StatusInfoFragment with the outcome. AirtimePurchaseData records
 * choices and the server reply for an analytics event sent on destroy.
 */
package plus.ui;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ManageChatUserCell;
import org.telegram.ui.Cells.PollEditTextCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.ContextProgressView;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.FireworksOverlay;
import org.telegram.ui.Components.HintView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieImageView;
import org.telegram.ui.Components.RadialProgressView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.StickerEmptyView;
import org.telegram.ui.ContactsActivity;

import plus.PlusConfig;
import plus.analyatics.AnalyticsInstance;
import plus.cells.HeaderCellProgress;
import plus.cells.PhoneInputField;
import plus.cells.TransactionCell;
import plus.cells.WeeklySummaryCell;
import plus.components.StatusInfoAlert;
import plus.helpers.LogManager;
import plus.marketplace.component.PaymentProviderCell;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;
import plus.net.ServicesDataController;
import plus.net.ServicesModel;
import plus.notifications.TimerNotificationLayout;
import plus.utils.AppUtilities;
import plus.utils.HulugramUtils;

/**
 * The fragment registers as an airtimeNotification observer in onFragmentCreate and unregisters in
 * onFragmentDestroy, so didReceivedNotification can react to purchase results only between those
 * two calls. Nearly all mutable fields are read and written on the UI thread by the loaders'
 * callbacks, the adapter and the click handlers.
 */
public class AirTimeFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Holds the most recently created type 18 row view. Its click handler and onBindViewHolder
     * both go through this field, so with several such views only the newest one is reached.
     */
    private BonusLayout bonusLayout;

    /**
     * Returns true only when both bonus times are set, both parse, and the current time lies
     * inside the window with both ends included. For example, with a start of 10:00Z and an end of
     * 12:00Z, a check at exactly 12:00Z passes because the time is not after the end. A parse
     * failure is logged and yields false, and a missing configuration or a missing time also
     * yields false.
     */
    public boolean hasBonusTimerStarted() {
        if (topUpConfiguration != null && topUpConfiguration.bonus_ends_on != null && topUpConfiguration.bonus_starts_on != null) {
            boolean startBonus = false;
            try {
                // ISO-8601 UTC times, with or without fractional seconds, read as
                // TimerNotificationLayout reads bonus_ends_on.
                Date startDate = Date.from(Instant.parse(topUpConfiguration.bonus_starts_on));
                Date endDate = Date.from(Instant.parse(topUpConfiguration.bonus_ends_on));

                Date currentDate = Calendar.getInstance().getTime();
                if (!currentDate.before(startDate) && !currentDate.after(endDate)) {
                    startBonus = true;
                }
                LogManager.d("bonus starte " + startBonus);
            } catch (Exception e) {
                LogManager.d("bonus ex:  " + e);
            }
            return startBonus;
        }
        return false;
    }

    /**
     * A bare View subclass used for type 8 rows. Its distinct class lets getThemeDescriptions give
     * these rows their own background color key.
     */
    private static class EmptyView extends View {
        public EmptyView(Context context) {
            super(context);
        }
    }

    private ListAdapter listAdapter;
    private TextView acceptTextView;
    private FrameLayout bottomLayout;
    private ContextProgressView progressViewButton;
    private long amountValue;
    private HintView hintView;
    /**
     * Ids of the configuration, provider and transaction requests. onFragmentDestroy cancels all
     * of them in one call and then empties the list.
     */
    private final ArrayList<Integer> reqIds = new ArrayList<>();
    private final ArrayList<ServicesDataController.Transaction> transactionArrayList = new ArrayList<>();
    /**
     * Id of the running top-up request, set by sendRequest. onFragmentDestroy cancels it unless it
     * holds -1.
     */
    private int airTimeReqId;
    private int transReqId;
    /**
     * Id of the running summary request. The summary callback sets it to -1, and the time-range
     * picker cancels it before it starts a new summary load.
     */
    private int summaryReqId;
    private AlertDialog progressDialog;

    private RecyclerListView listView;


    /**
     * Adapter position whose text field should take focus and show the keyboard when its view
     * attaches. onResume sets it to the amount row, and onViewAttachedToWindow consumes it and
     * resets it to -1, so focus is requested once per resume.
     */
    private int requestFieldFocusAtPosition;
    private FireworksOverlay fireworksOverlay;

    /**
     * Error from the last payment provider load, or null when that load succeeded.
     */
    private APIError paymentLoadError;
    private StatusInfoAlert statusAlert;
    private boolean sendMessageToUser;
    /**
     * Guards sendRequest against a second submission while a top-up is in flight. The top-up
     * callback and onFragmentDestroy both reset it.
     */
    private boolean senddingAirtimeRequest;
    /**
     * The local part of the phone number, without the 251 prefix or a leading 0, as produced by
     * stripNumber. The purchase click handler adds 251 in front before it validates and sends.
     */
    private String phoneNumberString = "";
    private AnimatorSet doneItemAnimation;
    private TLRPC.User currentUser;
    private String serviceName = "AirTime";
    /**
     * Analytics payload built in onFragmentCreate. The click handlers, the amount watcher and the
     * notification handler fill it in, and onFragmentDestroy sends it.
     */
    private AirtimePurchaseData airtimePurchaseData;
    private LinearLayoutManager layoutManager;
    private boolean enterEventSent;
    private TextInfoPrivacyCell simpleTextView;
    /**
     * A horizontally scrolling row of rounded chips, one per configured amount. Tapping a chip
     * highlights it, scrolls it into view and calls onAmountSelected. updateView repeats the
     * highlight when the amount is typed instead. onMeasure picks between equal widths,
     * proportional widths and scrolling, based on how much room the chips need.
     */
    private static class AmountSelectorLayout extends HorizontalScrollView {
        LinearLayout denominationsLayout;
        TextView[] denominations = null;
        List<Integer> amounts;

        public AmountSelectorLayout(Context context, ServicesDataController.TopUpConfiguration topUpConfiguration) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
            setClipToPadding(false);
            setPadding(dp(18), 0, dp(18), 0);
            setFillViewport(true);
            amounts = new ArrayList<>();
            // Without a configuration or amount list, amounts stays empty, so no chips are built
            // and the measuring code sees a count of zero.
            if (topUpConfiguration != null && topUpConfiguration.availableAmounts != null && topUpConfiguration.availableAmounts.conf != null) {
                amounts = topUpConfiguration.availableAmounts.conf;
            }
            denominations = new TextView[amounts.size()];

            // One-element arrays let the anonymous LinearLayout read the widest chip and the total
            // chip width that the loop below writes after the layout object has been created. Both
            // are in pixels and include 15 dp of padding on each side.
            int[] maxTextWidth = new int[1];
            int[] textWidths = new int[1];
            int count = amounts.size();
            denominationsLayout = new LinearLayout(getContext()) {

                boolean ignoreLayout;

                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    int width = MeasureSpec.getSize(widthMeasureSpec);

                    // Weights and widths are rewritten before super.onMeasure, and requestLayout
                    // is blocked meanwhile so this change does not schedule another layout pass.
                    ignoreLayout = true;
                    // First case: every chip gets the widest chip's width. For example, with three
                    // chips of 80, 100 and 120 px and an 18 px gap, the row needs 396 px, so a 400
                    // px row splits into equal weights of 1/3 each.
                    int widthToFill = maxTextWidth[0] * count + dp(9) * (count - 1);
                    if (widthToFill <= width) {
                        setWeightSum(1.0f);
                        int count = getChildCount();
                        for (int a = 0; a < count; a++) {
                            getChildAt(a).getLayoutParams().width = 0;
                            ((LinearLayout.LayoutParams) getChildAt(a).getLayoutParams()).weight = 1f / count;
                        }
                    } else if (dp(9) * (count - 1) + textWidths[0] <= width) {
                        setWeightSum(1.0f);
                        // Second case: the chips fit at their own widths but not at equal widths.
                        // With the chips above and a 350 px row, totalWeight is 314, which gives
                        // weights of about 0.255, 0.318 and 0.382. The leftover 0.045 is shared
                        // between the two chips narrower than the widest, about 0.022 each.
                        float totalWeight = width - dp(9) * (count - 1);
                        float w = 1.0f;
                        int count = getChildCount();
                        for (int a = 0; a < count; a++) {
                            View child = getChildAt(a);
                            LinearLayout.LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                            layoutParams.width = 0;
                            layoutParams.weight = (float) ((Integer) child.getTag(R.id.width_tag)) / totalWeight;
                            w -= layoutParams.weight;
                        }
                        // A single chip never reaches this division by zero: its widest width
                        // equals its total width, so whenever the first case fails the second test
                        // fails too.
                        w /= count - 1;
                        if (w > 0) {
                            count = getChildCount();
                            for (int a = 0; a < count; a++) {
                                View child = getChildAt(a);
                                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                                if (((Integer) child.getTag(R.id.width_tag)) != maxTextWidth[0]) {
                                    layoutParams.weight += w;
                                }
                            }
                        }
                    } else {
                        // Third case: the chips keep their natural widths and the
                        // HorizontalScrollView scrolls the row. A weight sum of zero makes
                        // LinearLayout use the sum of the children's weights.
                        setWeightSum(0.0f);
                        int count = getChildCount();
                        for (int a = 0; a < count; a++) {
                            getChildAt(a).getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                            ((LinearLayout.LayoutParams) getChildAt(a).getLayoutParams()).weight = 0;
                        }
                    }
                    ignoreLayout = false;
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

                // Drops layout requests made while onMeasure rewrites the children's parameters.
                // Requests at any other time pass through.
                @Override
                public void requestLayout() {
                    if (ignoreLayout) {
                        return;
                    }
                    super.requestLayout();
                }
            };

            denominationsLayout.setOrientation(LinearLayout.HORIZONTAL);

            // For each configured amount this builds a chip tagged with its Integer amount,
            // formats its label with ShopUtils.formatCurrencyBirr, and puts a 9 dp right margin on
            // every chip but the last. It also records each chip's measured width under
            // R.id.width_tag.
            for (int i = 0; i < count; i++) {
                final int a = i;
                int amount = amounts.get(i);
                String amountText = ShopUtils.formatCurrencyBirr(amount);
                denominations[i] = new TextView(getContext());
                denominations[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                denominations[i].setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                denominations[i].setLines(1);
                denominations[i].setTag(amount);
                denominations[i].setMaxLines(1);
                denominations[i].setText(amountText);
                denominations[i].setPadding(AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15), 0);
                denominations[i].setTextColor(Theme.getColor(Theme.key_chats_secretName));
                // The mask keeps the color's RGB bits and clears the top bits of its alpha byte,
                // so unselected chips get a faint tint of the check color.
                denominations[i].setBackground(Theme.createRoundRectDrawable(dp(15), Theme.getColor(Theme.key_chats_menuItemCheck)&0x1fffffff));
                denominations[i].setSingleLine(true);
                denominations[i].setGravity(Gravity.CENTER);
                denominationsLayout.addView(denominations[i], LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, i == count - 1 ? 0 : 9, 0));
                denominations[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The plain tag holds the Integer amount set at creation, and it is
                        // widened to long before it is passed on. The tag read here is not the one
                        // stored under R.id.width_tag.
                        long amount = (int)view.getTag();
                        for (int j = 0; j < count; j++) {
                            if (j == a) {
                                denominations[j].setTextColor(Color.WHITE);
                                denominations[j].setBackground(Theme.createRoundRectDrawable(dp(15), Theme.getColor(Theme.key_chats_secretName)));
                            } else {
                                denominations[j].setTextColor(Theme.getColor(Theme.key_chats_secretName));
                                denominations[j].setBackground(Theme.createRoundRectDrawable(dp(15), Theme.getColor(Theme.key_chats_menuItemCheck)&0x1fffffff));
                            }
                        }
                        // The tapped chip's bounds are requested 100 ms later and handed to
                        // requestChildRectangleOnScreen, which scrolls the row until the chip is
                        // visible.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Rect r = new Rect();
                                view.getHitRect(r);
                                requestChildRectangleOnScreen(denominationsLayout, r, false);
                            }
                        }, 100);
                        onAmountSelected(amount);
                    }
                });

                // The width counts the label text plus the 30 dp of horizontal padding. onMeasure
                // uses it for both the widest chip and the total width.
                int width = (int)Math.ceil(denominations[i].getPaint().measureText(amountText)) + AndroidUtilities.dp(30);
                denominations[i].setTag(R.id.width_tag, width);
                maxTextWidth[0] = Math.max(maxTextWidth[0], width);
                textWidths[0] += width;
            }

            // The chip row is 30 dp tall with 16 dp margins above and below.
            addView(denominationsLayout, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, 30, Gravity.LEFT | Gravity.TOP, 0, 16, 0, 16));
        }

        /**
         * Extends each scroll target by 16 dp on the right so that a chip brought into view is not
         * flush with the edge.
         */
        @Override
        public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
            rectangle.right += dp(16);
            return super.requestChildRectangleOnScreen(child, rectangle, immediate);
        }

        /**
         * Highlights the chip whose amount equals the typed amount and resets all the others. The
         * Integer entries are unboxed and widened for the comparison, so 100 matches 100L. If no
         * amount matches, every chip is shown unselected and nothing scrolls.
         */
        public void updateView(long amount) {

            for (int i = 0; i < amounts.size(); i++) {
                if (amounts.get(i) == amount) {
                    denominations[i].setTextColor(Color.WHITE);
                    denominations[i].setBackground(Theme.createRoundRectDrawable(dp(15), Theme.getColor(Theme.key_chats_secretName)));
                     final int finalB = i;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Rect r = new Rect();
                            denominations[finalB].getHitRect(r);
                            requestChildRectangleOnScreen(denominationsLayout, r, false);
                        }
                    }, 100);
                } else {
                    denominations[i].setTextColor(Theme.getColor(Theme.key_chats_secretName));
                    denominations[i].setBackground(Theme.createRoundRectDrawable(dp(15), Theme.getColor(Theme.key_chats_menuItemCheck)&0x1fffffff));
                }
            }
        }

        /**
         * Hook for the chip taps. The adapter's subclass copies the amount into the amount field,
         * whose text watcher then updates the state.
         */
        protected void onAmountSelected(long amount) {

        }
    }
    private AnimatorSet showProgressAnimation;
    /**
     * Progress headers currently being faded by showLoadingProgress. onViewAttachedToWindow skips
     * setting the alpha for these views so that it does not cut the fade short. The list is
     * emptied when the fade ends.
     */
    private ArrayList<View> animatingViews = new ArrayList<>();
    /**
     * False when the screen was opened with arguments for another user. In that case updateRows
     * adds no transaction header and no empty-transactions row.
     */
    private boolean showAirtimeTransaction = true;
    private int topPadding;

    /**
     * Adapter positions of each row, recomputed by updateRows. A value of -1 means the row is
     * absent, and because positions start at 0, an absent row matches no position in
     * getItemViewType. For the range fields, the start is inclusive and the end exclusive.
     */
    private int bonusRow;
    private int bonusInfoRow;
    private int amountPaddingRow;
    private int amountHeaderRow;
    private int amountInputRow;
    private int amountSelectorRow;
    private int amountSecRow;
    private int phoneNumberHeaderRow;
    private int phoneNumberInputRow;
    private int phoneNumberSecDescRow;
    private int toUserRow;
    private int paymentProviderLoadingHeaderRow;
    private int paymentProviderEndRow;
    private int paymentProviderStartRow;
    private int paymentProviderSecDescRow;
    private int emptyRow;
    private int summaryHeaderRow;
    private int summarySecRow;
    private int transactionHeaderRow;
    private int transactionStartRow;
    private int transactionEndRow;
    private int transactionLoadingRow;
    private int transactionEmptyRow;

    private int amountSelectorSecRow;
    private int paddingRow;
    /**
     * Total number of rows. It is returned by getItemCount and becomes the new list size for
     * DiffCallback.
     */
    private int rowCount;
    private int summaryRow;
    /**
     * When set, the next transaction load empties the list before adding its results.
     * loadTransactions also uses it to cancel a load that is still running and restart.
     */
    private boolean clearOld;
    /**
     * Day count passed to the summary request. The time-range sheet changes it to 7, 14, 30, 60 or
     * 90.
     */
    private int currentSelectedDay = 7; // default week

    private ServicesDataController.TopUpConfiguration topUpConfiguration;
    /**
     * Bonus value copied from the configuration when it loads. BonusLayout shows it as a
     * percentage.
     */
    private double bonusAmount;

    private boolean loadingTransactions;
    private boolean loadingSummary;
    private int bonusTimerRow;

    /**
     * Blocks overlapping configuration requests. The cached configuration is still applied on each
     * call, before this guard is checked.
     */
    private boolean loadingConfigurations;

    public AirTimeFragment(Bundle args) {
        super(args);
    }

    private ServicesModel.TransactionSummaryModel summaryModel;

    /**
     * Requests a summary for currentSelectedDay unless one is already loading. On success it
     * stores the model and, if no transactions are held yet, starts a transaction load. On error
     * it clears the model, which removes the three summary rows. Either way it diffs the rows
     * against the state saved before updateRows renumbers them.
     */
    private void loadTransactionSummary() {
        if (loadingSummary) {
            return;
        }
        loadingSummary = true;
        summaryReqId = ServicesDataController.getInstance(currentAccount).getTransactionSummary(currentSelectedDay, currentUser, (response, error) -> {
            summaryReqId = -1;
            loadingSummary = false;
            if (error == null) {
                summaryModel = (ServicesModel.TransactionSummaryModel) response;
                if (transactionArrayList.isEmpty()) {
                    loadTransactions();
                }
            } else {
                summaryModel = null;
            }

            DiffCallback callback = new DiffCallback();
            callback.saveCurrentState();
            updateRows(callback);
        });
    }

    /**
     * Assigns positions in display order. For example, with no active bonus, a chip list, two
     * providers, a summary and three loaded transactions, the rows are: amount header 0, amount
     * input 1, chips 2, chip shadow 3, phone header 4, phone input 5, phone description 6,
     * provider header 7, providers 8 to 9 with an end of 10, provider description 10, summary 11
     * to 13, transaction header 14 and transactions 15 to 17, for 18 rows in all.
     */
    private void updateRows(DiffCallback callback) {
        rowCount = 0;
        paddingRow = -1;
        toUserRow = -1;
        bonusRow = -1;
        bonusInfoRow = -1;
        amountSecRow = -1;


        // The bonus timer row comes first and the bonus info row follows the amount input. Both
        // need a configuration with bonus_available and a current time inside the bonus window.
        if (topUpConfiguration != null && topUpConfiguration.bonus_available && hasBonusTimerStarted()) {
            bonusTimerRow = rowCount++;
        }
        amountHeaderRow = rowCount++;
        amountInputRow = rowCount++;
        amountPaddingRow = -1;

        if (topUpConfiguration != null && topUpConfiguration.bonus_available && hasBonusTimerStarted()) {
            bonusInfoRow = rowCount++;
        }

        // The chip row appears only with a non-empty configured amount list. Its shadow row is
        // added either way.
        showAmountSelector = topUpConfiguration != null && topUpConfiguration.availableAmounts != null && topUpConfiguration.availableAmounts.conf != null && !topUpConfiguration.availableAmounts.conf.isEmpty();
        amountSelectorRow = showAmountSelector ? rowCount++ : -1;
        amountSelectorSecRow = rowCount++;



        phoneNumberHeaderRow = rowCount++;

        phoneNumberInputRow = rowCount++;
        toUserRow = -1;
        phoneNumberSecDescRow = rowCount++;

        paymentProviderLoadingHeaderRow = rowCount++;
        final int paymentProviderSize = paymentProviders.size();

        // The exclusive end equals the position of the description row, which follows directly
        // after the last provider. With no providers, all three fields become -1.
        if (paymentProviderSize > 0) {
            paymentProviderStartRow = rowCount;
            rowCount += paymentProviderSize;
            paymentProviderEndRow = rowCount;
            paymentProviderSecDescRow = rowCount++;
        } else {
            paymentProviderStartRow = -1;
            paymentProviderEndRow = -1;
            paymentProviderSecDescRow = -1;
        }

        // The header, summary and shadow rows exist only while a summary model is held. This is
        // what lets onBindViewHolder read summaryModel without a null check for type 15.
        if (summaryModel == null) {
            summarySecRow = -1;
            summaryHeaderRow = -1;
            summaryRow = -1;
        } else {
            summaryHeaderRow = rowCount++;
            summaryRow = rowCount++;
            summarySecRow = rowCount++;
        }

        // The loading row shows while a request runs. The empty row shows only when nothing is
        // loading, the list is empty and transactions are shown.
        transactionHeaderRow = showAirtimeTransaction ? rowCount++ : -1;
        transactionLoadingRow = loadingTransactions ? rowCount++ : -1;
        final int transactionSize = transactionArrayList.size();
        if (transactionSize > 0) {
            transactionStartRow = rowCount;
            rowCount += transactionSize;
            transactionEndRow = rowCount;
        } else {
            transactionStartRow = -1;
            transactionEndRow = -1;
        }
        transactionEmptyRow = !loadingTransactions && transactionSize == 0 && showAirtimeTransaction ? rowCount++ : -1;

        emptyRow = -1;


        // Before createView there is no adapter, so only the indices change. A null callback
        // rebinds everything with no animation. A callback diffs the new positions against the
        // saved ones, animates the changes and scrolls back to the top.
        if (listAdapter != null) {
            if (callback == null) {
                listView.setItemAnimator(null);
                listAdapter.notifyDataSetChanged();
            } else {

                listView.setItemAnimator(itemAnimator);
                callback.fillPositions(callback.newPositionToItem);

                DiffUtil.calculateDiff(callback).dispatchUpdatesTo(listAdapter);
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    /**
     * Shows the cached configuration from PlusConfig at once, then requests a fresh one unless a
     * request is already running. On success the fresh configuration and its bonus value replace
     * the cached ones. Either way the rows are diffed and the button state is checked again.
     * Exceptions inside the result handling are swallowed.
     */
    private void loadTopUpConfigurations() {
        topUpConfiguration = PlusConfig.getTopUpConfiguration();
        updateRows(null);

        if (loadingConfigurations) {
            return;
        }
        loadingConfigurations = true;
        final int[] reqId = {0};
        // The work happens in onResult. onResponse is left empty for this request.
        reqId[0] = ServicesDataController.getInstance(currentAccount).getTopUpConfigurations(new ServicesDataController.ResponseCallback() {
            @Override
            public void onResponse(Object response, APIError error) {
            }

            @Override
            public void onResult(APIError error, Object... args) {
                try {
                    loadingConfigurations = false;
                    if (error == null) {
                        topUpConfiguration = (ServicesDataController.TopUpConfiguration) args[0];
                        bonusAmount = topUpConfiguration.bonus;
                    }
                    showLoadingProgress(false);
                    DiffCallback callback = new DiffCallback();
                    callback.saveCurrentState();
                    updateRows(callback);
                    checkDoneButton();
                } catch (Exception ignore) {

                }
            }
        });
        reqIds.add(reqId[0]);
    }

    private boolean loadingPaymentProviders;

    private ServicesDataController.PaymentProcessor selectedPaymentMethod;
    private boolean showAmountSelector;

    /**
     * Shows the cached providers and selects the first one, then requests a fresh list unless one
     * is loading. A successful result replaces the list and selects its first entry again, so an
     * earlier tap on a provider is replaced by the first provider. An error keeps the cached list
     * and is stored in paymentLoadError.
     */
    private void loadPaymentProviders() {
        paymentProviders = PlusConfig.getPaymentProviders();
        if (paymentProviders.size() > 0) {
            selectedPaymentMethod = paymentProviders.get(0);
        }
        updateRows(null);
        if (loadingPaymentProviders) {
            return;
        }
        loadingPaymentProviders = true;
        final int[] reqId = {0};
        reqId[0] = ServicesDataController.getInstance(currentAccount).getPaymentProcessors(new ServicesDataController.ResponseCallback() {
            @Override
            public void onResponse(Object response, APIError error) {

            }

            @Override
            public void onResult(APIError error, Object... args) {
                // The rows shown so far are saved before the network list replaces the cached one.
                DiffCallback callback = new DiffCallback();
                callback.saveCurrentState();
                loadingPaymentProviders = false;
                paymentLoadError = error;
                LogManager.d("payment processser called on result");
                if (error == null) {
                    LogManager.d("payment processser called on apiError = " + error);
                    ArrayList<ServicesDataController.PaymentProcessor> processors = (ArrayList<ServicesDataController.PaymentProcessor>) args[0];
                    paymentProviders = new ArrayList<>(processors);
                    if (paymentProviders.size() > 0) {
                        selectedPaymentMethod = paymentProviders.get(0);
                    }
                    LogManager.d("payment processser called on apiError = " + paymentProviders.size());
                } else {
                    LogManager.d("payment processser called erro = " + error.message);
                }
                showLoadingProgress(false);
                updateRows(callback);
                checkDoneButton();
            }
        });
        reqIds.add(reqId[0]);

    }

    private boolean showingLoadingProgress;

    /**
     * Fades the spinner of every attached progress header to full or zero alpha over 180 ms. A
     * call with the state already in effect does nothing, and any running fade is cancelled first.
     * Headers that attach later take their alpha from showingLoadingProgress in
     * onViewAttachedToWindow.
     */
    private void showLoadingProgress(final boolean show) {
        if (showingLoadingProgress == show) {
            return;
        }
        showingLoadingProgress = show;
        if (showProgressAnimation != null) {
            showProgressAnimation.cancel();
            showProgressAnimation = null;
        }
        if (listView == null) return;
        final ArrayList<Animator> animation = new ArrayList();

        int count = listView.getChildCount();
        for (int a = 0; a < count; a++) {
            View child = listView.getChildAt(a);
            if (child instanceof HeaderCellProgress) {
                HeaderCellProgress cell = (HeaderCellProgress) child;
                animatingViews.add(cell);
                animation.add(ObjectAnimator.ofFloat(cell.progressView, View.ALPHA, show ? 1.0f : 0.0f));
            }
        }

        if (animation.isEmpty()) return;

        showProgressAnimation = new AnimatorSet();
        showProgressAnimation.playTogether(animation);
        showProgressAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showProgressAnimation = null;
                animatingViews.clear();
            }
        });
        showProgressAnimation.setDuration(180);
        showProgressAnimation.start();
    }

    /**
     * Picks the target user: the user_id argument when arguments exist, otherwise the signed-in
     * user. It returns false when that user cannot be found. It then seeds the phone number and
     * analytics payload and starts the provider and configuration loads. The transaction and
     * summary loads start only without arguments.
     */
    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.airtimeNotification);
        // Arguments mean the screen was opened for another user. This flag drives inChat in the
        // analytics data and hides the transaction section.
        final boolean sendMessage = getArguments() != null;
        if (sendMessage) {
            currentUser = getMessagesController().getUser(getArguments().getLong("user_id"));
        } else {
            currentUser = getUserConfig().getCurrentUser();
        }
        if (currentUser == null) {
            return false;
        }
        // A user without a phone starts with an empty number, which keeps the buy button
        // translucent until a number is entered.
        phoneNumberString = currentUser.phone != null ? stripNumber(currentUser.phone) : "";

        airtimePurchaseData = new AirtimePurchaseData();
        airtimePurchaseData.data = new AirtimePurchaseData.Data();
        airtimePurchaseData.data.user_data = new AirtimePurchaseData.UserData();
        airtimePurchaseData.data.user_data.telegram_id = currentUser.id + "";
        airtimePurchaseData.data.user_data.phone_number = phoneNumberString;
        airtimePurchaseData.data.ui_flow = new AirtimePurchaseData.UiFlow();
        airtimePurchaseData.data.server_response = new AirtimePurchaseData.ServerResponse();
        airtimePurchaseData.data.inChat = sendMessage;

        loadPaymentProviders();
        loadTopUpConfigurations();
        if (!sendMessage) {
            loadTransactions();
            loadTransactionSummary();
        }
        showAirtimeTransaction = !sendMessage;

        updateRows(null);

        return super.onFragmentCreate();
    }

    /**
     * Resets the loading flags and cancels the summary, top-up and listed requests, so that late
     * callbacks find no request to resume. It then sends the analytics event with everything
     * recorded during the session.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.airtimeNotification);


        loadingPaymentProviders = false;
        loadingTransactions = false;
        loadingSummary = false;
        senddingAirtimeRequest = false;
        clearOld = false;

        if (summaryReqId != -1) {
            ServicesDataController.getInstance(currentAccount).cancelRequest(summaryReqId);
            summaryReqId = 0;
        }

        if (airTimeReqId != -1) {
            ServicesDataController.getInstance(currentAccount).cancelRequest(airTimeReqId);
            this.airTimeReqId = 0;
        }
        if (!reqIds.isEmpty()) {
            ServicesDataController.getInstance(currentAccount).cancelRequests(reqIds);
            reqIds.clear();
        }

        AnalyticsInstance.getInstance().sendAirtimeEvent(currentAccount, airtimePurchaseData);

    }

    /**
     * Builds the action bar, the list above a 48 dp purchase button, the button's progress
     * spinner, a shadow line, a fireworks overlay and the hint view. The list's adapter and item
     * animator are kept in fields, because updateRows switches between animated and plain updates.
     */
    @Override
    public View createView(Context context) {
        actionBar.setTitle("Airtime");
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        if (AndroidUtilities.isTablet()) {
            actionBar.setOccupyStatusBar(false);
        }
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.createMenu();

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));

        listAdapter = new ListAdapter(context);
        listView = new RecyclerListView(context);

        listView.setItemAnimator(itemAnimator = new DefaultItemAnimator());

        listView.setClipToPadding(false);
        listView.setVerticalScrollBarEnabled(false);
        ((DefaultItemAnimator) listView.getItemAnimator()).setDelayAnimations(false);
        listView.setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The 49 dp bottom margin keeps the last row clear of the 48 dp button pinned to the
        // bottom.
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 49));
        listView.setPreserveFocusAfterLayout(true);
        listView.setAdapter(listAdapter);
        // Any vertical scroll hides the amount hint, because the hint is placed relative to a cell
        // that may have moved.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0 && hintView != null) {
                    hintView.hide();
                }
            }
        });
        // A provider tap records the choice and rebinds the whole provider range so that only the
        // new choice shows as selected. A summary tap opens a sheet of time ranges. Every tap ends
        // by checking the button state again.
        listView.setOnItemClickListener(((view, position) -> {
            if (position >= paymentProviderStartRow && position < paymentProviderEndRow) {
                selectedPaymentMethod = paymentProviders.get(position -  paymentProviderStartRow);
                airtimePurchaseData.data.ui_flow.payment_method = selectedPaymentMethod.name;
                listAdapter.notifyItemRangeChanged(paymentProviderStartRow, paymentProviders.size());
            } else if (position >= transactionStartRow && position < transactionEndRow) {
                ServicesDataController.Transaction transaction = transactionArrayList.get(position - transactionStartRow);
            } else if (position == summaryRow) {
                // Each entry maps by index to the day counts below, so "1 Month" becomes 30.
                // Choosing the range already in use only leaves the sheet open. Any other choice
                // cancels the pending summary request and asks for a new summary.
                String[] timeRanges = new String[]{"1 Week", "2 Week", "1 Month", "2 Month", "3 Month"};
                BottomSheet.Builder builder = new BottomSheet.Builder(context);
                final int[] finalTimes = new int[]{7, 14, 30, 60, 90};
                builder.setItems(timeRanges, (dialog, which) -> {
                    int days = finalTimes[which];
                    if (currentSelectedDay == days) {
                        return;
                    }
                    if (summaryReqId != 0) {
                        ServicesDataController.getInstance(currentAccount).cancelRequest(summaryReqId);
                        summaryReqId = -1;
                    }
                    currentSelectedDay = days;
                    loadTransactionSummary();
                    dialog.dismiss();
                });
                builder.setTitle("Select Time");
                builder.setApplyTopPadding(true);
                builder.setApplyBottomPadding(false);
                BottomSheet bottomSheet = builder.create();
                showDialog(bottomSheet, null);
            }
            checkDoneButton();

        }));

        bottomLayout = new FrameLayout(context);
        bottomLayout.setBackgroundDrawable(Theme.createSelectorWithBackgroundDrawable(Theme.getColor(Theme.key_passport_authorizeBackground), Theme.getColor(Theme.key_passport_authorizeBackgroundSelected)));
        frameLayout.addView(bottomLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));

        // Checks run in order and stop at the first failure: an amount under 5 shows the hint at
        // the amount row, a number that is not 251 plus nine digits marks the phone field with an
        // error, and a missing provider shakes the provider header. A translucent button is then
        // ignored, and only then is the top-up sent with a leading plus.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountValue < 5) {
                    hintView.setText("Amount less than 1");
                    showQuizHint(amountInputRow);
                    return;
                }
                // For example, the local number 911223344 becomes 251911223344, which matches, and
                // the request then goes to +251911223344. An empty number gives just 251, which
                // fails the pattern.
                String phone = String.format("%s%s", "251", phoneNumberString);
                if (TextUtils.isEmpty(phone) || !phone.matches("(^251)\\d{9}$")) {
                    RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(phoneNumberInputRow);
                    if (holder != null) {
                        View view = holder.itemView;
                        if (view instanceof PhoneInputField) {
                            PhoneInputField field = (PhoneInputField) view;
                            field.getPhoneField().getErrorLayout(100);
                            field.getPhoneField().setErrorLineColor(Color.RED);
                            field.getPhoneField().setError("Incorrect phone format");
                            AndroidUtilities.shakeView(field);
                        }
                    }
                    return;
                }

                if (selectedPaymentMethod == null) {
                    RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(paymentProviderLoadingHeaderRow);
                    if (holder != null) {
                        View view = holder.itemView;
                        if (view instanceof HeaderCellProgress) {
                            HeaderCellProgress field = (HeaderCellProgress) view;
                            AndroidUtilities.shakeView(field);
                        }
                    }
                    return;
                }
                // A translucent button means checkDoneButton found the purchase not ready. Taps
                // that get past the checks above are ignored.
                if (bottomLayout.getAlpha() != 1.0f) {
                    return;
                }
                airtimePurchaseData.data.ui_flow.clicked_purchase = true;
                sendRequest("+"+ phone, amountValue);
            }
        });

        acceptTextView = new TextView(context);
        acceptTextView.setCompoundDrawablePadding(dp(8.0f));
        acceptTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.airtime_small, 0, 0, 0);
        acceptTextView.setTextColor(Theme.getColor(Theme.key_passport_authorizeText));
        acceptTextView.setText("Buy Airtime");
        acceptTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        acceptTextView.setGravity(Gravity.CENTER);
        acceptTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        bottomLayout.addView(acceptTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

        progressViewButton = new ContextProgressView(context, 0);
        progressViewButton.setVisibility(View.INVISIBLE);
        bottomLayout.addView(progressViewButton, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        View shadow = new View(context);
        shadow.setBackgroundResource(R.drawable.header_shadow_reverse);
        frameLayout.addView(shadow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 48));

        frameLayout.addView(fireworksOverlay = new FireworksOverlay(context), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        hintView = new HintView(context, 4);
        hintView.setText("");
        hintView.setAlpha(0.0f);
        hintView.setVisibility(View.INVISIBLE);
        frameLayout.addView(hintView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 19, 0, 19, 0));

        checkDoneButton();
        return fragmentView;
    }

    /**
     * Cross-fades the button label and the progress spinner over 150 ms and disables the button
     * while the spinner shows. A running fade is cancelled first. The faded-out view is hidden
     * only if this fade is still the current one when it ends, so a newer fade is not undone.
     */
    private void showEditDoneProgress(final boolean show) {
        if (doneItemAnimation != null) {
            doneItemAnimation.cancel();
        }
        if (acceptTextView != null) {
            doneItemAnimation = new AnimatorSet();
            if (show) {
                progressViewButton.setVisibility(View.VISIBLE);
                bottomLayout.setEnabled(false);
                doneItemAnimation.playTogether(
                        ObjectAnimator.ofFloat(acceptTextView, View.SCALE_X, 0.1f),
                        ObjectAnimator.ofFloat(acceptTextView, View.SCALE_Y, 0.1f),
                        ObjectAnimator.ofFloat(acceptTextView, View.ALPHA, 0.0f),
                        ObjectAnimator.ofFloat(progressViewButton, View.SCALE_X, 1.0f),
                        ObjectAnimator.ofFloat(progressViewButton, View.SCALE_Y, 1.0f),
                        ObjectAnimator.ofFloat(progressViewButton, View.ALPHA, 1.0f));
            } else {
                acceptTextView.setVisibility(View.VISIBLE);
                bottomLayout.setEnabled(true);
                doneItemAnimation.playTogether(
                        ObjectAnimator.ofFloat(progressViewButton, View.SCALE_X, 0.1f),
                        ObjectAnimator.ofFloat(progressViewButton, View.SCALE_Y, 0.1f),
                        ObjectAnimator.ofFloat(progressViewButton, View.ALPHA, 0.0f),
                        ObjectAnimator.ofFloat(acceptTextView, View.SCALE_X, 1.0f),
                        ObjectAnimator.ofFloat(acceptTextView, View.SCALE_Y, 1.0f),
                        ObjectAnimator.ofFloat(acceptTextView, View.ALPHA, 1.0f));
            }
            doneItemAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (doneItemAnimation != null && doneItemAnimation.equals(animation)) {
                        if (!show) {
                            progressViewButton.setVisibility(View.INVISIBLE);
                        } else {
                            acceptTextView.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (doneItemAnimation != null && doneItemAnimation.equals(animation)) {
                        doneItemAnimation = null;
                    }
                }
            });
            doneItemAnimation.setDuration(150);
            doneItemAnimation.start();
        }
    }

    /**
     * Starts the airtime transaction request. If one is running, it is restarted only when
     * clearOld is set and an id is known, and otherwise the call is ignored. The result is handled
     * on the UI thread: success clears the list if clearOld asks for it and then appends the new
     * items, while an error leaves the list unchanged. Both paths diff the rows.
     */
    private void loadTransactions() {
        if (loadingTransactions) {
            if (transReqId != 0 && clearOld) {
                loadingTransactions = false;
                ServicesDataController.getInstance(currentAccount).cancelRequest(transReqId);
                transReqId = 0;
            } else {
                return;
            }
        }
        loadingTransactions = true;
        transReqId = ServicesDataController.getInstance(currentAccount).getAirTimeTimeTransaction(null, new ServicesDataController.ResponseCallback() {
            @Override
            public void onResponse(Object response, final APIError apiError) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        transReqId = 0;
                        loadingTransactions = false;
                        if (apiError == null) {
                            if (clearOld) {
                                transactionArrayList.clear();
                                clearOld = false;
                            }
                            ArrayList<ServicesDataController.Transaction> transactions = (ArrayList<ServicesDataController.Transaction>) response;
                            transactionArrayList.addAll(transactions);
                        }
                        sendMessageToUser = false;
                        DiffCallback callback = new DiffCallback();
                        callback.saveCurrentState();
                        updateRows(callback);
                    }
                });
            }
        });
        reqIds.add(transReqId);
    }

    /**
     * Captures the old row layout in saveCurrentState, then compares it with the state updateRows
     * produces. Provider rows match by name, transaction rows match by id, and every other row
     * matches by the fixed id fillPositions gives its kind of row.
     */
    private class DiffCallback extends DiffUtil.Callback {
        int oldRowCount;
        int oldPaymentProviderStartRow;
        int oldPaymentProviderEndRow;

        int oldTransactionStartRow;
        int oldTransactionEndRow;

        SparseIntArray oldPositionToItem = new SparseIntArray();
        SparseIntArray newPositionToItem = new SparseIntArray();
        private final ArrayList<ServicesDataController.PaymentProcessor> oldPaymentProviders = new ArrayList<>();
        private final ArrayList<ServicesDataController.Transaction> oldTransactionArrayList = new ArrayList<>();

        @Override
        public int getOldListSize() {
            return oldRowCount;
        }

        @Override
        public int getNewListSize() {
            return rowCount;
        }

        /**
         * When both positions fall inside their provider ranges, or both inside their transaction
         * ranges, the items are compared directly. Otherwise the rows match only if both map to
         * the same id and the old position has one, because SparseIntArray returns -1 for
         * positions with no entry.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (newItemPosition >= paymentProviderStartRow && newItemPosition < paymentProviderEndRow && oldItemPosition >= oldPaymentProviderStartRow && oldItemPosition < oldPaymentProviderEndRow) {
                ServicesDataController.PaymentProcessor oldPaymentProcessor = oldPaymentProviders.get(oldItemPosition - oldPaymentProviderStartRow);
                ServicesDataController.PaymentProcessor newPaymentProcessor = paymentProviders.get(newItemPosition - AirTimeFragment.this.paymentProviderStartRow);
                return oldPaymentProcessor.name.equals(newPaymentProcessor.name);
            } else if (newItemPosition >= AirTimeFragment.this.transactionStartRow && newItemPosition < AirTimeFragment.this.transactionEndRow && oldItemPosition >= oldTransactionStartRow && oldItemPosition < oldTransactionEndRow) {
                ServicesDataController.Transaction oldTransaction = oldTransactionArrayList.get(oldItemPosition - oldTransactionStartRow);
                ServicesDataController.Transaction newTransaction = transactionArrayList.get(newItemPosition - transactionStartRow);
                return oldTransaction.id == newTransaction.id;
            }
            return oldPositionToItem.get(oldItemPosition, -1) == newPositionToItem.get(newItemPosition, -1) && oldPositionToItem.get(oldItemPosition, -1) >= 0;
        }

        /**
         * Contents are judged equal whenever the items match, so the diff never rebinds a matched
         * row. Rows whose content changes in place depend on other notifications or on later
         * binds.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }


        /**
         * Gives each kind of single row a fixed id from 1 to 22 and maps its current position to
         * that id. Absent rows are skipped, and the ranges of providers and transactions get no
         * entries because areItemsTheSame compares them itself.
         */
        public void fillPositions(SparseIntArray sparseIntArray) {
            sparseIntArray.clear();
            int pointer = 0;
            put(++pointer, paddingRow, sparseIntArray);

            put(++pointer, amountHeaderRow, sparseIntArray);
            put(++pointer, amountPaddingRow, sparseIntArray);
            put(++pointer, amountInputRow, sparseIntArray);
            put(++pointer, amountSecRow, sparseIntArray);

            put(++pointer, amountSelectorRow, sparseIntArray);
            put(++pointer, amountSelectorSecRow, sparseIntArray);
            put(++pointer, phoneNumberInputRow, sparseIntArray);
            put(++pointer, phoneNumberSecDescRow, sparseIntArray);
            put(++pointer, phoneNumberHeaderRow, sparseIntArray);

            put(++pointer, bonusRow, sparseIntArray);
            put(++pointer, paymentProviderLoadingHeaderRow, sparseIntArray);
            put(++pointer, paymentProviderSecDescRow, sparseIntArray);
            put(++pointer, summaryHeaderRow, sparseIntArray);
            put(++pointer, summaryRow, sparseIntArray);
            put(++pointer, summarySecRow, sparseIntArray);
            put(++pointer, transactionHeaderRow, sparseIntArray);
            put(++pointer, transactionLoadingRow, sparseIntArray);
            put(++pointer, transactionEmptyRow, sparseIntArray);
            put(++pointer, toUserRow, sparseIntArray);
            put(++pointer, emptyRow, sparseIntArray);
            put(++pointer, bonusTimerRow, sparseIntArray);
            put(++pointer, bonusInfoRow, sparseIntArray);

        }

        /**
         * Ignores negative positions so that absent rows, marked -1, add no entry.
         */
        private void put(int id, int position, SparseIntArray sparseIntArray) {
            if (position >= 0) {
                sparseIntArray.put(position, id);
            }
        }


        /**
         * Must run before the state changes and before updateRows, because it copies the row
         * indices and the provider and transaction lists that will serve as the old side of the
         * diff.
         */
        public void saveCurrentState() {
            oldRowCount = rowCount;
            oldPaymentProviderStartRow = paymentProviderStartRow;
            oldPaymentProviderEndRow = paymentProviderEndRow;

            oldTransactionStartRow = transactionStartRow;
            oldTransactionEndRow = transactionEndRow;

            oldTransactionArrayList.addAll(transactionArrayList);

            oldPaymentProviders.addAll(paymentProviders);
            fillPositions(oldPositionToItem);
        }
    }


    private SimpleItemAnimator itemAnimator;


    /**
     * Shows a StatusInfoAlert unless the activity is gone or another alert is still showing, in
     * which case the call is dropped. Fireworks are turned on only when there is no error.
     * Dismissing the alert clears the field, which allows the next one to appear.
     */
    private void showStatusDialog(String title, String message, APIError error, String header, List<ServicesModel.ExtraResponse> extraResponseList) {
        Activity activity = getParentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (statusAlert != null && statusAlert.isShowing()) {
            return;
        }
        statusAlert = new StatusInfoAlert(activity, this, error, header, title, message, extraResponseList);
        if (error == null) {
            statusAlert.setShowFireWork(true);
        }
        statusAlert.setOnDismissListener(dialog -> statusAlert = null);
        if (statusAlert != null) {
            statusAlert.show();
        }
    }

    /**
     * Dismisses the progress dialog if one is held, logs any failure during the dismiss, and
     * always drops the reference afterwards.
     */
    private void hideProgress() {
        if (progressDialog == null) {
            return;
        }
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
        progressDialog = null;
    }

    /**
     * Requires a selected provider and no top-up in flight. topUpConfiguration is dereferenced
     * without a check, and the click path reaches this call only when checkDoneButton found a
     * configuration. The callback restores the button and shows an error dialog on failure. On
     * success it shows nothing, and the status screen comes from didReceivedNotification instead.
     */
    private void sendRequest(String number, final long amount) {
        if (selectedPaymentMethod == null) {
            return;
        }
        if (senddingAirtimeRequest) {
            return;
        }
        senddingAirtimeRequest = true;
        showEditDoneProgress(true);


        airTimeReqId = ServicesDataController.getInstance(currentAccount).createTopUp(number, topUpConfiguration.id, amount, currentUser.id, selectedPaymentMethod.id, (result, error) -> {
            showEditDoneProgress(false);
            senddingAirtimeRequest = false;

            LogManager.d("jordan isseus ="+error);
            if (error != null) {
                List<ServicesModel.ExtraResponse> extraResponses = new ArrayList<>();
                ServicesModel.ExtraResponse extraResponse = new ServicesModel.ExtraResponse();
                extraResponse.label = "Error";
                extraResponse.value = error.message;
                extraResponses.add(extraResponse);
                showStatusDialog("Error", error.message(),
                        error, serviceName, extraResponses);
            }
        });
    }

    /**
     * The button is at full strength only with a provider, a phone number, and an amount inside
     * the configured minimum and maximum, both inclusive. It stays tappable, so that its click
     * handler can tell what is missing.
     */
    private void checkDoneButton() {
        boolean enabled = true;
        if (selectedPaymentMethod == null || TextUtils.isEmpty(phoneNumberString)) {
            enabled = false;
        } else if (topUpConfiguration == null || amountValue < topUpConfiguration.minimumPurchase || amountValue > topUpConfiguration.maximumPurchase) {
            enabled = false;
        }
        if (bottomLayout != null) {
            bottomLayout.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    /**
     * Reduces a number to its local part. For example, 251911223344 becomes 911223344 and
     * 0911223344 becomes 911223344, while +251911223344 is returned unchanged because of its plus
     * sign. The argument must not be null.
     */
    public String stripNumber(String number) {
        if (number.startsWith("251")) {
            number = number.substring(3);
        } else if (number.startsWith("09")) {
            number = number.substring(1);
        }
        return number;
    }

    /**
     * The analytics payload. The nested classes give the JSON field names, and UiFlow and
     * ServerResponse print themselves as JSON through one shared Gson instance.
     */
    public static class AirtimePurchaseData {
        private static final Gson GSON = new Gson();
        public Data data;

        public static class Data {
            public UserData user_data;
            public boolean inChat;
            public UiFlow ui_flow;
            public ServerResponse server_response;
        }

        public static class UserData {
            public String telegram_id;
            public String phone_number;
        }

        public static class UiFlow {
            public boolean clicked_purchase;
            public String selected_amount;
            public String payment_method;

            @Override
            public String toString() {
                return GSON.toJson(this);
            }
        }

        public static class ServerResponse {
            public String message;
            public String status;

            @Override
            public String toString() {
                return GSON.toJson(this);
            }
        }
    }

    /**
     * Shows the hint above the amount field only when that row is on screen as a PollEditTextCell
     * lying more than 40 dp below the list top, which leaves the hint room to appear above it.
     */
    private void showQuizHint(int position) {
        RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            View view = holder.itemView;
            if (view instanceof PollEditTextCell) {
                PollEditTextCell cell = (PollEditTextCell) view;
                if (cell.getTop() > AndroidUtilities.dp(40)) {
                    hintView.showForView(cell, true);
                }
            }
        }
    }

    /**
     * Expects an action string and a JSON payload. It always closes the progress dialog first, and
     * a null payload stops there. AIRTIME_FAILURE, compared without regard to case, is shown as a
     * failure and every other action as a success. A payload missing description or header throws
     * inside the try block, so no status screen is shown.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.airtimeNotification) {
            final String action = (String) args[0];
            JSONObject payload = (JSONObject) args[1];
            hideProgress();

            if (payload == null) {
                return;
            }

            try {
                final String message = payload.getString("description");
                final String header = payload.getString("header");
                APIError error = null;
                if ("AIRTIME_FAILURE".equalsIgnoreCase(action)) {
                    error = new APIError();
                    error.message = message;
                }

                airtimePurchaseData.data.server_response.message = message;
                airtimePurchaseData.data.server_response.status = header;

                Bundle bundle = new Bundle();
                if ("AIRTIME_FAILURE".equalsIgnoreCase(action)) {
                    bundle.putString("title", header);
                    bundle.putString("message", message);
                    bundle.putInt("lotti_res", R.raw.error_services);
                    bundle.putBoolean("success", false);
                } else {
                    bundle.putString("title", header);
                    bundle.putString("amount", "");
                    bundle.putString("message", message);
                    bundle.putInt("lotti_res", R.raw.success_services);
                    bundle.putBoolean("success", true);
                }

                bundle.putString("button", "DONE");
                bundle.putInt("icon_res", 0);
                bundle.putBoolean("playAnimation", true);
                // The true argument asks BaseFragment to remove this screen as the status screen
                // opens.
                presentFragment(new StatusInfoFragment(bundle), true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebinds every row and queues focus for the amount field, which onViewAttachedToWindow
     * applies when that row attaches. It also asks for resize mode so the keyboard pushes the list
     * up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (amountInputRow != -1) {
            requestFieldFocusAtPosition = amountInputRow;
        }
        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
    }

    /**
     * Uses the first bonus range containing the amount, with both ends included. For example, a 10
     * percent range and 100 Br give a bonus of 10.00 and a total of 110.00. Without a matching
     * range the info row says no bonus applies, and without a configuration or ranges nothing
     * changes.
     */
    public void calculateBonus(double amount) {
        if (topUpConfiguration != null && topUpConfiguration.bonus_ranges != null && topUpConfiguration.bonus_ranges.ranges != null) {
            for (ServicesDataController.TopUpConfiguration.BonusRange bonus : topUpConfiguration.bonus_ranges.ranges) {
                if (amount >= bonus.min && amount <= bonus.max) {
                    double bonusAmount = bonus.bonus * amount / 100;
                    String baseString = String.format("You get a %d%% bonus. Bonus Amount: Br %.2f. Total Amount: Br %.2f",
                            bonus.bonus, bonusAmount, amount + bonusAmount);

                    SpannableStringBuilder sb = new SpannableStringBuilder(baseString);
                    // The first 16 characters of the sentence are set in bold.
                    sb.setSpan(new StyleSpan(Typeface.BOLD), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int firstBr = baseString.indexOf("Br");
                    int lastBr = baseString.lastIndexOf("Br");

                    // The first span runs from the first Br through the decimal point and its two
                    // digits, so Br 10.00 is bold. The second span runs from the last Br to the
                    // end, so it covers the total.
                    int secondSpaceAfterBr = baseString.indexOf(".", firstBr) + 3;
                    sb.setSpan(new StyleSpan(Typeface.BOLD), firstBr, secondSpaceAfterBr, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new StyleSpan(Typeface.BOLD), lastBr, baseString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (simpleTextView != null) {
                        if (topUpConfiguration.bonus_ranges.ranges.isEmpty()) {
                            simpleTextView.setText("");
                        } else {
                            if (simpleTextView != null) {
                                simpleTextView.getTextView().setText(sb);
                            }
                        }

                    }
                    return;
                }
            }

            if (simpleTextView != null) {
                simpleTextView.getTextView().setText("No bonus available for the entered amount.");
            }
        }
    }

    /**
     * Providers currently listed. Rows from paymentProviderStartRow onwards map to it by offset,
     * and DiffCallback copies it as the old state.
     */
    private ArrayList<ServicesDataController.PaymentProcessor> paymentProviders = new ArrayList<>();

    /**
     * Acts only on the amount row when a maximum is set, with zero meaning no limit. Above the
     * maximum, the second text shows the difference in red, so a maximum of 1000 and an amount of
     * 1200 shows -200. Otherwise the text is cleared.
     */
    private void setTextLeft(View cell, int index) {
        if (!(cell instanceof PollEditTextCell)) {
            return;
        }
        PollEditTextCell textCell = (PollEditTextCell) cell;
        if (index == amountInputRow) {
            if (topUpConfiguration != null && topUpConfiguration.maximumPurchase != 0) {
                if (amountValue > topUpConfiguration.maximumPurchase) {
                    String int8x = String.format("%d", topUpConfiguration.maximumPurchase - amountValue);
                    textCell.setText2(int8x);
                    SimpleTextView valueTextView = textCell.getTextView2();
                    valueTextView.setTextColor(Theme.getColor(Theme.key_text_RedRegular));
                    valueTextView.setTag(Theme.key_text_RedRegular);
                } else {
                    textCell.setText2("");
                }
            }
        }
    }


    /**
     * Tells the theme engine which views and cell fields in the list take which color keys, so
     * that a theme change recolors visible rows without rebuilding them.
     */
    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> themeDescriptions = new ArrayList<>();


        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, Theme.key_dialogScrollGlow));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{ShadowSectionCell.class}, null, null, null, Theme.key_windowBackgroundGrayShadow));

        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER | ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{ShadowSectionCell.class}, null, null, null, Theme.key_windowBackgroundGray));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{EmptyView.class}, null, null, null, Theme.key_windowBackgroundGray));

        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{TextInfoPrivacyCell.class}, null, null, null, Theme.key_windowBackgroundGrayShadow));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER | ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{TextInfoPrivacyCell.class}, null, null, null, Theme.key_windowBackgroundGray));

        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{TextInfoPrivacyCell.class}, new String[]{"textView"}, null, null, null, Theme.key_windowBackgroundWhiteGrayText4));

        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{HeaderCell.class}, new String[]{"textView"}, null, null, null, Theme.key_windowBackgroundWhiteBlueHeader));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_CHECKTAG, new Class[]{HeaderCell.class}, new String[]{"textView2"}, null, null, null, Theme.key_color_red));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_CHECKTAG, new Class[]{HeaderCell.class}, new String[]{"textView2"}, null, null, null, Theme.key_windowBackgroundWhiteGrayText3));

        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[]{PollEditTextCell.class}, new String[]{"textView"}, null, null, null, Theme.key_windowBackgroundWhiteBlackText));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_HINTTEXTCOLOR, new Class[]{PollEditTextCell.class}, new String[]{"textView"}, null, null, null, Theme.key_windowBackgroundWhiteHintText));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_HINTTEXTCOLOR, new Class[]{PollEditTextCell.class}, new String[]{"deleteImageView"}, null, null, null, Theme.key_windowBackgroundWhiteGrayIcon));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_HINTTEXTCOLOR, new Class[]{PollEditTextCell.class}, new String[]{"moveImageView"}, null, null, null, Theme.key_windowBackgroundWhiteGrayIcon));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_USEBACKGROUNDDRAWABLE | ThemeDescription.FLAG_DRAWABLESELECTEDSTATE, new Class[]{PollEditTextCell.class}, new String[]{"deleteImageView"}, null, null, null, Theme.key_stickers_menuSelector));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_CHECKTAG, new Class[]{PollEditTextCell.class}, new String[]{"textView2"}, null, null, null, Theme.key_color_red));
        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{PollEditTextCell.class}, new String[]{"checkBox"}, null, null, null, Theme.key_windowBackgroundWhiteGrayIcon));
        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{PollEditTextCell.class}, new String[]{"checkBox"}, null, null, null, Theme.key_checkboxCheck));

        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{TextCheckCell.class}, new String[]{"textView"}, null, null, null, Theme.key_windowBackgroundWhiteBlackText));
        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{TextCheckCell.class}, new String[]{"valueTextView"}, null, null, null, Theme.key_windowBackgroundWhiteGrayText2));
        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{TextCheckCell.class}, new String[]{"checkBox"}, null, null, null, Theme.key_switchTrack));
        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{TextCheckCell.class}, new String[]{"checkBox"}, null, null, null, Theme.key_switchTrackChecked));

        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, Theme.key_listSelector));

        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, Theme.key_divider));
        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{TextCell.class}, new String[]{"textView"}, null, null, null, Theme.key_windowBackgroundWhiteBlueText4));
        themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{TextCell.class}, new String[]{"imageView"}, null, null, null, Theme.key_switchTrackChecked));
        themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{TextCell.class}, new String[]{"imageView"}, null, null, null, Theme.key_checkboxCheck));

        return themeDescriptions;
    }

    /**
     * A loading row with a 24 dp spinner centered in it. onMeasure fixes its height at 80 pixels,
     * a value not scaled by dp.
     */
    public static class ProgressCell extends FrameLayout {

        public ProgressCell(Context context) {
            super(context);
            setClipChildren(false);
            RadialProgressView progressView = new RadialProgressView(context);
            progressView.setSize(AndroidUtilities.dp(24));
            progressView.setStrokeWidth(2);
            progressView.setProgressColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader));
            addView(progressView, LayoutHelper.createFrame(50, 40, Gravity.CENTER));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Maps each position to a view type through the row index fields and builds and binds the
     * matching cells. Several cells write straight back to the fragment's fields as the user edits
     * or taps them.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        /**
         * Only transaction, provider, summary and bonus rows respond to taps. Every other type
         * returns false.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            switch (holder.getItemViewType()) {
                case 5:
                case 13:
                case 15:
                case 18:
                    return true;
                case 6:
                    return false;
                default:
                    return false;
            }
        }

        /**
         * Any unlisted view type falls through to the default and builds a TransactionCell. Types
         * 17 and 20 set their own layout parameters here, and every other type receives
         * full-width, wrap-height parameters at the end.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                default:
                case 5:
                    view = new TransactionCell(mContext);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 0:
                    view = new HeaderCell(mContext, Theme.key_windowBackgroundWhiteBlueHeader, 21, 15, false);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 1:
                    view = new ShadowSectionCell(mContext);
                    Drawable drawable = Theme.getThemedDrawable(mContext, R.drawable.greydivider, Theme.key_windowBackgroundGrayShadow);
                    CombinedDrawable combinedDrawable = new CombinedDrawable(new ColorDrawable(getThemedColor(Theme.key_windowBackgroundGray)), drawable);
                    combinedDrawable.setFullsize(true);
                    view.setBackgroundDrawable(combinedDrawable);
                    break;
                case 12:
                    view = new HeaderCellProgress(mContext);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 2:
                    view = new TextInfoPrivacyCell(mContext);
                    break;
                case 13:
                    view = new PaymentProviderCell(mContext, true);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 6:
                    view = new TextCheckCell(mContext);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 14:
                    view = new ManageChatUserCell(mContext, 6, 2, false);

                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 8:
                    view = new EmptyView(mContext);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                // A spacer sized to topPadding. Binding it calls requestLayout so that a new
                // padding value takes effect.
                case 9:
                    view = new View(mContext) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), topPadding);
                        }
                    };
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

                    break;
                // A tap starts the fireworks overlay and plays a key-tap haptic that ignores the
                // global haptic setting.
                case 18:
                    bonusLayout = new BonusLayout(mContext);
                    view = bonusLayout;
                    bonusLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fireworksOverlay != null) {
                                fireworksOverlay.start();
                                if (bonusLayout != null) {
                                    bonusLayout.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                }

                            }
                        }
                    });
                    bonusLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhiteGreenText));
                    break;
                case 19:
                    view = new TimerNotificationLayout(mContext, AirTimeFragment.this) {
                        @Override
                        protected void onTimerEnd() {
                            updateRows(null);
                        }
                    };
                    break;
                // The created cell is stored in simpleTextView so that calculateBonus can write
                // the bonus text into it later. It starts with the no-bonus message until an
                // amount is typed.
                case 20:
                    simpleTextView = new TextInfoPrivacyCell(mContext);
                    simpleTextView.setTextColor(Theme.getColor(Theme.key_color_green));

                    view = simpleTextView;
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                    Drawable drawable1 = Theme.getThemedDrawable(mContext, R.drawable.greydivider_bottom, Theme.key_windowBackgroundGrayShadow);
                    CombinedDrawable combinedDrawable1 = new CombinedDrawable(new ColorDrawable(getThemedColor(Theme.key_windowBackgroundGray)), drawable1);
                    combinedDrawable1.setFullsize(true);
                    simpleTextView.setBackgroundDrawable(combinedDrawable1);
                    simpleTextView.getTextView().setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText4));
                    simpleTextView.setText("No bonus available for the entered amount.");
                    break;
                // A fixed 240 dp empty-state view with a 10 dp top margin. These parameters are
                // why type 17 skips the shared parameters at the end.
                case 17:
                    StickerEmptyView stickerView = new StickerEmptyView(mContext, null, 0);
                    stickerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(240)));
                    view = stickerView;
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    params.topMargin = dp(10);
                    View viewPhoneNumber = view;
                    viewPhoneNumber.setLayoutParams(params);
                    break;
                case 3:
                    view = new TextCell(mContext);
                    break;
                case 15:
                    String amountSpent = summaryModel == null ? "-" : summaryModel.totalAmount;
                    String amountInYear = summaryModel != null ? summaryModel.last : "-";
                    view = new WeeklySummaryCell(mContext, amountSpent, amountInYear);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 16:
                    view = new ProgressCell(mContext);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

                    break;
                // The chip row is built from the configuration as it is at creation time. A chip
                // tap writes the amount into the visible amount field, moves the cursor to the end
                // and hides the keyboard, and the field's text watcher then updates amountValue
                // and the rest.
                case 10:
                    view = new AmountSelectorLayout(mContext, topUpConfiguration) {
                        @Override
                        protected void onAmountSelected(long amount) {
                            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(amountInputRow);
                            if (holder != null) {
                                View view = holder.itemView;
                                if (view instanceof PollEditTextCell) {
                                    PollEditTextCell cell = (PollEditTextCell) view;
                                    cell.setText(amount + "", false);
                                    cell.getTextView().setSelection((amount + "").length());
                                    AndroidUtilities.hideKeyboard(((PollEditTextCell) view).getTextView());
                                }
                            }
                        }
                    };
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                // The contact button opens a contact picker that returns its result here. A
                // contact without a phone only shows a toast. Otherwise the picked user becomes
                // currentUser, and the stripped number goes to the analytics data and the visible
                // phone field.
                case 11:
                    View.OnClickListener onClickListener = v -> {
                        enterEventSent = false;
                        Bundle args = new Bundle();
                        args.putBoolean("onlyUsers", true);
                        args.putBoolean("destroyAfterSelect", true);
                        args.putBoolean("returnAsResult", true);
                        args.putBoolean("allowUsernameSearch", true);
                        args.putBoolean("allowSelf", true);
                        ContactsActivity fragment = new ContactsActivity(args);
                        fragment.setDelegate((user, param, activity) -> {
                            if (TextUtils.isEmpty(user.phone)) {
                                AlertsCreator.showSimpleToast(AirTimeFragment.this, "User has no phone number").show();
                                return;
                            }

                            final long prevId = currentUser == null ? 0 : currentUser.id;
                            currentUser = user;
                            phoneNumberString = stripNumber(user.phone);
                            airtimePurchaseData.data.user_data.phone_number = phoneNumberString;
                            final long newUserId = currentUser.id;
                            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(phoneNumberInputRow);
                            if (holder != null) {
                                View itemView = holder.itemView;
                                if (itemView instanceof PhoneInputField) {
                                    PhoneInputField field = (PhoneInputField) itemView;
                                    field.getPhoneField().setText(phoneNumberString);
                                    field.getPhoneField().setSelection(phoneNumberString.length());
                                    field.getPhoneField().requestFocus();
                                }
                            }
                        });
                        presentFragment(fragment);
                    };

                    PhoneInputField typing = new PhoneInputField(mContext, onClickListener) {
                        @Override
                        protected void onFieldTouchUp(EditTextBoldCursor editText) {
                            AndroidUtilities.showKeyboard(editText);
                        }

                        @Override
                        protected void onActionDone() {
                            checkDoneButton();
                        }

                        @Override
                        protected void onPhoneNumberChange(String number) {
                            phoneNumberString = stripNumber(number);
                            checkDoneButton();
                        }
                    };
                    view = typing;

                    // The field prefills the current user's stripped phone only when AppUtilities
                    // supports that user or the phone starts with 09.
                    if (currentUser != null && currentUser.phone != null && (AppUtilities.isUserSupported(currentUser) || currentUser.phone.startsWith("09"))) {
                        phoneNumberString = stripNumber(currentUser.phone);
                    }
                    typing.getPhoneField().setHintText("Enter phone number", false);
                    typing.getPhoneField().setText(phoneNumberString);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                // Builds the large numeric amount field with its maximum filters and the watcher
                // that keeps amountValue, the chips, the overflow text, the bonus text and the
                // button in step.
                case 4:
                    EditTextBoldCursor editTextAmount;
                    final PollEditTextCell cell = new PollEditTextCell(mContext, null) {
                        @Override
                        protected void onFieldTouchUp(EditTextBoldCursor editText) {
                            AndroidUtilities.showKeyboard(editText);
                        }

                        @Override
                        protected boolean drawDivider() {
                            return false;
                        }
                    };
                    cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    cell.createErrorTextView();

                    editTextAmount = cell.getTextView();
                    editTextAmount.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
                    editTextAmount.setHintColor(Theme.getColor(Theme.key_dialogTextHint));
                    editTextAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                    editTextAmount.setCursorSize(AndroidUtilities.dp(30));
                    editTextAmount.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

                    SpannableStringBuilder builder = new SpannableStringBuilder("0");
                    builder.setSpan(new RelativeSizeSpan(0.73f), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    cell.setTextAndHint(amountValue > 0 ? amountValue + "" : "", builder.toString(), true);
                    editTextAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // With a maximum such as 1000, input is capped at four characters. An edit is
                    // also dropped when the resulting number is above 1000, so typing 9 after 100
                    // is rejected. Text that does not parse as an integer is let through
                    // unchanged.
                    if (topUpConfiguration != null && topUpConfiguration.maximumPurchase > 0) {
                        int length = String.valueOf(topUpConfiguration.maximumPurchase).length();
                        InputFilter[] filters = new InputFilter[2];
                        filters[0] = new InputFilter.LengthFilter(length);
                        filters[1] = (source, start, end, dest, dstart, dend) -> {
                            try {
                                int input = Integer.parseInt(dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend, dest.length()));

                                if (input > topUpConfiguration.maximumPurchase) {
                                    return "";
                                }
                            } catch (NumberFormatException nfe) {
                            }
                            return null;
                        };
                        cell.getTextView().setFilters(filters);
                    }
                    cell.addTextWatcher(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        // Ignored while the EditText carries a tag. A value above the maximum is
                        // replaced by the maximum, with the cursor at the end and a vibration.
                        // Empty text sets the amount to 0, and any other text is parsed and
                        // truncated to an int.
                        @Override
                        public void afterTextChanged(Editable s) {
                            if (editTextAmount.getTag() != null) {
                                return;
                            }
                            try {

                                if (topUpConfiguration != null && Integer.parseInt(s.toString()) > topUpConfiguration.maximumPurchase) {
                                    cell.getTextView().setText(String.valueOf(topUpConfiguration.maximumPurchase));
                                    cell.getTextView().setSelection(cell.getTextView().getText().length());
                                    ShopUtils.vibrate(cell);
                                }
                            } catch (NumberFormatException nfe) {

                            }

                            if (TextUtils.isEmpty(s)) {
                                amountValue = 0;
                            } else {
                                double value = Double.parseDouble(s.toString());
                                amountValue = (int) value;
                            }
                            airtimePurchaseData.data.ui_flow.selected_amount = "" + amountValue;
                            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(amountSelectorRow);
                            if (holder != null) {
                                View view = holder.itemView;
                                if (view instanceof AmountSelectorLayout) {
                                    AmountSelectorLayout cell = (AmountSelectorLayout) view;
                                    cell.updateView(amountValue);
                                }
                            }

                            RecyclerView.ViewHolder holder1 = listView.findViewHolderForAdapterPosition(amountInputRow);
                            if (holder1 != null) {
                                setTextLeft(holder1.itemView, amountInputRow);
                            }
                            calculateBonus( amountValue);
                            checkDoneButton();
                        }
                    });
                    view = cell;
                    break;
            }
            // Types 17 and 20 already have their own layout parameters, and this step would
            // overwrite them.
            if (viewType != 17 && viewType != 20) {
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerListView.Holder(view);
        }

        /**
         * Refreshes the amount and phone fields from the fragment's values each time they attach,
         * because recycled views may show stale text. A field whose position matches the queued
         * focus position takes focus once. Progress headers and timer rows are synced with the
         * current loading state and configuration.
         */
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            int viewType = holder.getItemViewType();
            if (viewType == 4) {
                PollEditTextCell cell = (PollEditTextCell) holder.itemView;
                cell.setTag(1);
                SpannableStringBuilder builder = new SpannableStringBuilder("0.0");
                builder.setSpan(new RelativeSizeSpan(0.73f), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                cell.setTextAndHint(amountValue > 0 ? amountValue + "" : "", builder.toString(), true);
                cell.setTag(null);
                final int adapterPosition = holder.getAdapterPosition();
                if (requestFieldFocusAtPosition == adapterPosition) {
                    EditText editText = cell.getTextView();
                    editText.requestFocus();
                    AndroidUtilities.showKeyboard(editText);
                    requestFieldFocusAtPosition = -1;
                }
            } else if (viewType == 11) {
                final int adapterPosition = holder.getAdapterPosition();
                PhoneInputField cell = (PhoneInputField) holder.itemView;
                cell.setTag(1);
                cell.getPhoneField().setText(phoneNumberString);
                cell.getPhoneField().setHintText("Enter phone number");
                cell.setTag(null);

                if (requestFieldFocusAtPosition == adapterPosition) {
                    EditText phoneField = cell.getPhoneField();
                    phoneField.requestFocus();
                    AndroidUtilities.showKeyboard(phoneField);
                    requestFieldFocusAtPosition = -1;
                }
            } else if (viewType == 12) {
                if (!animatingViews.contains(holder.itemView)) {
                    ((HeaderCellProgress) holder.itemView).progressView.setAlpha(showingLoadingProgress ? 1.0f : 0.0f);
                }
            } else if (viewType == 19) {
                ((TimerNotificationLayout) holder.itemView).setBonusTimer(topUpConfiguration);
            }
        }

        /**
         * When the amount field scrolls off while focused, it drops focus and hides the keyboard
         * so that input does not go to an off-screen view.
         */
        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == 4) {
                EditText editText = ((PollEditTextCell) holder.itemView).getTextView();
                if (editText.isFocused()) {
                    editText.clearFocus();
                    AndroidUtilities.hideKeyboard(editText);
                }
            }
        }

        /**
         * Sets each row's text or data from the fragment's fields for its position. Rows of types
         * not handled here keep whatever their constructor set.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    headerCell.getTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    if (position == amountHeaderRow) {
                        headerCell.setText("Amount");
                    } else if (position == phoneNumberHeaderRow) {
                        headerCell.setText("Phone Number");
                    } else if (position == summaryHeaderRow) {
                        headerCell.setText("Weekly Summary");
                    } else if (position == transactionHeaderRow) {
                        headerCell.setText("Your Transactions");
                    }
                    break;
                case 2:
                    TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                    Drawable drawable = Theme.getThemedDrawable(mContext, R.drawable.greydivider_bottom, Theme.key_windowBackgroundGrayShadow);
                    CombinedDrawable combinedDrawable = new CombinedDrawable(new ColorDrawable(getThemedColor(Theme.key_windowBackgroundGray)), drawable);
                    combinedDrawable.setFullsize(true);
                    cell.setBackgroundDrawable(combinedDrawable);
                    cell.getTextView().setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText4));
                    // When the field's number appears inside currentUser's phone, the text names
                    // the target: the user's name and phone for another person, or Yourself for
                    // the signed-in user. An empty field also counts as contained, so these texts
                    // can show before a number is typed. Any other number gives the instruction
                    // text.
                    if (position == phoneNumberSecDescRow) {
                        if (currentUser != null && currentUser.phone != null && !UserObject.isUserSelf(currentUser) && currentUser.phone.contains(phoneNumberString)) {
                            cell.setText(String.format("Buying Airtime for %s(%s)", ContactsController.formatName(currentUser), currentUser.phone));
                        } else if (currentUser != null && currentUser.phone != null && UserObject.isUserSelf(currentUser) && currentUser.phone.contains(phoneNumberString)) {
                            cell.setText("Buying Airtime for Yourself");
                        } else {
                            cell.setText("Enter your phone number here or select  phone number from your contact");
                        }
                    } else if (position == paymentProviderSecDescRow) {
                        cell.setText("");
                    }
                    break;
                case 3: {
                    TextCell textCell = (TextCell) holder.itemView;
                    textCell.setColors(-1, Theme.key_windowBackgroundWhiteBlueText4);
                    Drawable drawable1 = this.mContext.getResources().getDrawable(R.drawable.poll_add_circle);
                    Drawable drawable2 = this.mContext.getResources().getDrawable(R.drawable.poll_add_plus);
                    drawable1.setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_switchTrackChecked), PorterDuff.Mode.MULTIPLY));
                    drawable2.setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_checkboxCheck), PorterDuff.Mode.MULTIPLY));
                    CombinedDrawable combinedDrawable2 = new CombinedDrawable(drawable1, drawable2);
                    textCell.setTextAndIcon(LocaleController.getString("AddAnOption", R.string.AddAnOption),  combinedDrawable2, false);
                    break;
                }

                case 5:
                    TransactionCell transactionCell = (TransactionCell) holder.itemView;
                    if (position >= transactionStartRow && position < transactionEndRow) {
                        ServicesDataController.Transaction transaction = transactionArrayList.get(position - transactionStartRow);
                        transactionCell.setTransaction(transaction, true);
                    }
                    break;
                case 12:
                    HeaderCellProgress headerCellProgress = (HeaderCellProgress) holder.itemView;
                    if (position == paymentProviderLoadingHeaderRow) {
                        headerCellProgress.setText("Pay With");

                    }
                    break;
                case 13:
                    PaymentProviderCell providerCell = (PaymentProviderCell) holder.itemView;
                    ServicesDataController.PaymentProcessor paymentProcessor = paymentProviders.get(position -  paymentProviderStartRow);
                    providerCell.bind(paymentProcessor, selectedPaymentMethod == paymentProcessor);
                    break;
                case 14:
                    ManageChatUserCell userCell = (ManageChatUserCell) holder.itemView;
                    if (currentUser != null) {
                        userCell.setData(currentUser, UserObject.getUserName(currentUser), currentUser.phone, false);
                    }
                    break;
                // Safe to read summaryModel here, because updateRows creates a summary row only
                // when a model is held.
                case 15:
                    WeeklySummaryCell summaryCell = (WeeklySummaryCell) holder.itemView;
                    summaryCell.setAmount(summaryModel.totalAmount, summaryModel.last);
                    break;
                case 18:
                    if (bonusLayout != null) {
                        bonusLayout.updateText();
                    }
                    break;
                case 6:
                case 9:
                    holder.itemView.requestLayout();
                    break;
                case 17:
                    StickerEmptyView emptyView = (StickerEmptyView) holder.itemView;
                    emptyView.title.setText("No Transactions");
                    break;
            }
        }

        /**
         * Tests run top to bottom and the first match wins, so a position claimed by an earlier
         * test gets that type. paymentProviderSecDescRow, for example, matches the type 1 test.
         * Positions that no test claims, which covers the transaction range, become type 5.
         */
        @Override
        public int getItemViewType(int position) {

            if (position == amountHeaderRow || position == phoneNumberHeaderRow || position == summaryHeaderRow || position == transactionHeaderRow) {
                return 0;
            } else if (position == amountSecRow || position == paymentProviderSecDescRow || position == summarySecRow || position == amountSelectorSecRow) {
                return 1;
            } else if (position == paymentProviderSecDescRow || position == phoneNumberSecDescRow) {
                return 2;
            } else if (position == amountInputRow) {
                return 4;
            } else if (position == emptyRow || position == amountPaddingRow) {
                return 8;
            } else if (position == paddingRow) {
                return 9;
            } else if (position == amountSelectorRow) {
                return 10;
            } else if (position == phoneNumberInputRow) {
                return 11;
            } else if (position == paymentProviderLoadingHeaderRow) {
                return 12;
            } else if (position >= paymentProviderStartRow && position < paymentProviderEndRow) {
                return 13;
            } else if (position == toUserRow) {
                return 14;
            } else if (position == summaryRow) {
                return 15;
            } else if (position == transactionLoadingRow) {
                return 16;
            } else if (position == transactionEmptyRow) {
                return 17;
            } else if (position == bonusRow) {
                return 18;
            } else if (position == bonusTimerRow) {
                return 19;
            } else if (position == bonusInfoRow) {
                return 20;
            }
            return 5;
        }
    }

    /**
     * A green row showing the bonus percentage next to a looping congratulations animation. The
     * animation starts on each attach, and a tap replays it if it has stopped.
     */
    private class BonusLayout extends FrameLayout {

        private TextView titleTextView;
        private TextView subtitleTextView;
        private RLottieImageView rLottieImageView;
        public BonusLayout(Context context) {
            super(context);
            rLottieImageView = new RLottieImageView(context);
            rLottieImageView.setScaleType(ImageView.ScaleType.CENTER);
            rLottieImageView.setAutoRepeat(true);
            rLottieImageView.setOnClickListener(v -> {
                if (!rLottieImageView.isPlaying()) {
                    rLottieImageView.playAnimation();
                }
            });
            rLottieImageView.setAnimation(R.raw.wallet_congrats, 42, 42);
            addView(rLottieImageView, LayoutHelper.createFrame(32, 32, Gravity.LEFT | Gravity.CENTER_VERTICAL, 7, 0, 0, 0));

            titleTextView = new TextView(context);
            titleTextView.setMaxLines(1);
            titleTextView.setLines(1);
            titleTextView.setSingleLine(true);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleTextView.setGravity(Gravity.LEFT | Gravity.TOP);
            titleTextView.setTextColor(Theme.getColor(Theme.key_chats_archiveText));
            titleTextView.setTypeface(HulugramUtils.getRoboBoldTypeface());
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 28, Gravity.LEFT | Gravity.TOP, 56, 6, 76, 0));

            subtitleTextView = new TextView(context);
            subtitleTextView.setMaxLines(1);
            subtitleTextView.setLines(1);
            subtitleTextView.setSingleLine(true);
            subtitleTextView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
            subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleTextView.setGravity(Gravity.LEFT);
            subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            subtitleTextView.setTextColor(Theme.getColor(Theme.key_chats_archiveText));
            addView(subtitleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, Gravity.LEFT | Gravity.TOP, 56, 24, 76, 0));
        }
        /**
         * Builds the subtitle from bonusAmount with the number wrapped in double asterisks for
         * replaceTags. For example, 10.0 gives the text 10.0 % Bonus Will Be applied.
         */
        public void updateText() {
            titleTextView.setText(AndroidUtilities.replaceTags("Bonus"));
            subtitleTextView.setText(AndroidUtilities.replaceTags(String.format("**%s**" +" %s Bonus Will Be applied", bonusAmount, "%")));

        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (rLottieImageView != null) {
                rLottieImageView.playAnimation();
            }
        }
    }
}
