/*
 * Shows an escrow order or a pending invoice in a full-height bottom sheet: a title, the traded
 * item, a price breakdown and a total, plus a QR code or a disclaimer depending on the sheet type,
 * with one or two action buttons pinned to the bottom. The constructor takes shop, user and
 * payment provider from the invoice when one is given, otherwise from the order model, and then
 * init builds the row table with updateRows and asks ListAdapter to create and bind one view per
 * row into a LinearLayout inside a NestedScrollView. Scrolling and layout both feed updateLayout,
 * which tracks how far the content sits below the top, fades a compact action bar and a bottom
 * divider, and has the container's onDraw repaint the sheet's rounded top. Button clicks report
 * through EscrowDetailBottomSheetDelegate and then dismiss the sheet.
 */
package plus.marketplace.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ManageChatUserCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Cells.TextPriceCell;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieImageView;

import plus.marketplace.cells.TradeCell;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.escrow.InvoiceModel;
import plus.marketplace.escrow.OrderModel;
import plus.marketplace.utils.ShopUtils;
import plus.net.ServicesModel;
import plus.utils.HulugramUtils;

/**
 * Extends the app's BottomSheet, reusing its containerView, shadowDrawable and background
 * paddings, which the custom container's onMeasure and onDraw rely on.
 */
public class EscrowDetailBottomSheet extends BottomSheet {

    /**
     * Filled only when the sheet is built from an order model without an invoice; the shop rows
     * fall back to it when currentShop is null.
     */
    public ShopDataSerializer.ShopSnip currentShopSnip;


    /**
     * Set only from an invoice, and preferred over currentShopSnip wherever both could supply shop
     * data.
     */
    private ShopDataSerializer.Shop currentShop;
    private TLRPC.User currentUser;
    private ServicesModel.PaymentProvider paymentProvider;
    private TextView buttonTextView;
    private BaseFragment parentActivity;
    private ListAdapter listAdapter;
    private NestedScrollView scrollView;
    private LinearLayout linearLayout;
    /**
     * Pixels between the top of the scroll view and the top of its content, never negative; 0
     * means the content has reached the top, which shows the action bar and turns off tap-outside
     * dismissal.
     */
    private int scrollOffsetY;
    /**
     * Shared by the container's onDraw for both the flattening rounded top and the status-bar
     * strip, so its color is set before each use.
     */
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View shadow;
    /**
     * Running fade of the bottom divider, kept so that a new toggle can cancel an unfinished one.
     */
    private AnimatorSet shadowAnimation;

    /**
     * Square QR image with rounded corners and the launcher icon centered over it, followed by a
     * help line; the bitmap is encoded once, in the constructor.
     */
    public static class QRCodeLayout extends FrameLayout {

        Bitmap qrCode;
        RLottieImageView iconImage;
        int imageSize;
        private final TextView help;

        public QRCodeLayout(Context context, String qrcode, String infoText) {
            super(context);

            // Measures both sides as the given width, so the 220dp frame's width decides the
            // code's size and the image stays square.
            final ImageView qrcodeView = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    int w = MeasureSpec.getSize(widthMeasureSpec);
                    super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));
                }
            };
            qrcodeView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Clips the QR image to a 12dp rounded rectangle that follows the view's measured
            // size.
            qrcodeView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), AndroidUtilities.dp(12));
                }
            });
            qrcodeView.setClipToOutline(true);

            final LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, AndroidUtilities.dp(16), 0, 0);

            // qrCode is still null at this point, so the writer gets no earlier bitmap to reuse.
            qrCode = createQR(context, qrcode, qrCode);

            qrcodeView.setImageBitmap(qrCode);

            // The white background makes the icon cover the modules beneath it with a solid square
            // instead of letting them show through.
            iconImage = new RLottieImageView(context);
            iconImage.setBackgroundColor(Color.WHITE);
            iconImage.setAutoRepeat(true);
            iconImage.setImageResource(R.mipmap.ic_launcher_round);
            iconImage.playAnimation();

            FrameLayout frame = new FrameLayout(context) {

                // Last icon size applied, in pixels; starts at 0.
                float lastScale;

                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // keep the center icon sized to the blank area of the rendered code
                    float newScale = imageSize / 768.0f * qrcodeView.getMeasuredHeight();
                    // Example: if the writer reports 192 of 768 bitmap pixels and the view
                    // measures 660px tall, the icon becomes 165px. A second measure pass runs only
                    // when that size changes, so repeated layouts do not loop; if encoding failed,
                    // imageSize stays 0, newScale equals the initial lastScale and the icon keeps
                    // its 60dp size.
                    if (lastScale != newScale) {
                        lastScale = newScale;
                        iconImage.getLayoutParams().height = iconImage.getLayoutParams().width = (int) lastScale;
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            };
            frame.addView(qrcodeView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            // Starts at 60dp; the frame's onMeasure overwrites width and height with the scaled
            // size before the final measure pass.
            frame.addView(iconImage, LayoutHelper.createFrame(60, 60, Gravity.CENTER));
            layout.addView(frame, LayoutHelper.createLinear(220, 220, Gravity.CENTER_HORIZONTAL, 30, 0, 30, 0));

            help = new TextView(context);
            help.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            help.setText(infoText);
            help.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(help, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.NO_GRAVITY, 40, 8, 40, 8));

            updateColors();

            addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }

        /**
         * Encodes text at medium error correction with no quiet zone into a 768px square, passing
         * prevBitmap to the writer, and records the writer's reported size for the center icon. On
         * any exception it logs and returns null, leaving imageSize unchanged.
         */
        public Bitmap createQR(Context context, String text, Bitmap prevBitmap) {
            try {
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                hints.put(EncodeHintType.MARGIN, 0);
                QRCodeWriter writer = new QRCodeWriter();
                // This local shadows the imageSize field; the field is set two lines below from
                // the writer instead.
                int imageSize = 768;
                Bitmap bitmap = writer.encode(text, imageSize, imageSize, hints, prevBitmap);
                this.imageSize = writer.getImageSize();
                return bitmap;
            } catch (Exception ex) {
                FileLog.e(ex);
                return null;
            }
        }

        /**
         * Reads the current theme colors once; within this class it is only called from the
         * constructor, so a later theme change needs another call.
         */
        void updateColors() {
            help.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
            setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        }
    }


    /**
     * Running fade of the action bar and its shadow line; cleared when it ends or is cancelled so
     * updateLayout can start a new one.
     */
    private AnimatorSet actionBarAnimation;
    /**
     * Optional listener; every click path checks it for null before calling it.
     */
    private EscrowDetailBottomSheetDelegate escrowDetailBottomSheetDelegate;
    private View actionBarShadow;

    public void setEscrowDetailBottomSheetDelegate(EscrowDetailBottomSheetDelegate escrowDetailBottomSheetDelegate) {
        this.escrowDetailBottomSheetDelegate = escrowDetailBottomSheetDelegate;
    }

    /**
     * Swipe-down is off, so the sheet closes through its buttons, the action bar's back item or a
     * tap above the content.
     */
    @Override
    protected boolean canDismissWithSwipe() {
        return false;
    }

    private ActionBar actionBar;

    /**
     * Callback for the sheet's actions; onProcessEscrow has an empty default, so implementers that
     * only place orders need just onOrderPlace.
     */
    public interface EscrowDetailBottomSheetDelegate {
        /**
         * Receives reject as true from the Reject button and false from Confirm, together with the
         * order's uuid.
         */
        default void onProcessEscrow(boolean reject, String uuid) {
        }

        /**
         * Called by the single button only when the sheet type is 2, before the sheet dismisses.
         */
        void onOrderPlace();
    }

    /**
     * Sheet mode: 1 shows an order and adds a QR row for an owner of an uncompleted order; 2 shows
     * an invoice with a disclaimer and a Place Order button; 3 shows an order and, for a non-owner
     * of an uncompleted order, Confirm and Reject buttons. Other values get only the fixed rows
     * with empty price values and a Close button.
     */
    private final int currentType;
    /**
     * Needed when the type is 2; the price rows and the total read it without a null check.
     */
    private final InvoiceModel currentInvoice;
    /**
     * Needed when the type is 1 or 3; updateRows and the price rows dereference it and its invoice
     * without null checks.
     */
    private final OrderModel currentOrderModel;


    /**
     * context builds the views while the dialog itself is created on the fragment's activity. When
     * both invoice and orderModel are given, shop, user and provider come only from the invoice
     * and currentShopSnip stays null.
     */
    public EscrowDetailBottomSheet(Context context, BaseFragment fragment, int type, OrderModel orderModel, InvoiceModel invoice) {
        super(fragment.getParentActivity(), false);
        parentActivity = fragment;
        currentType = type;
        currentInvoice = invoice;
        currentOrderModel = orderModel;
        if (currentInvoice != null) {
            currentShop = currentInvoice.shop;
            currentUser = currentInvoice.currentUser;
            paymentProvider = currentInvoice.paymentProvider;
        } else if (currentOrderModel != null) {
            currentShopSnip = currentOrderModel.destination_shop;
            currentUser = currentOrderModel.tgUser;
            paymentProvider = currentOrderModel.payment_provider;
        }
        init(context);
    }

    /**
     * Row positions; -1 marks a row absent from the layout, which can never match a real position
     * in getItemViewType or the bind code.
     */
    private int rowCount;
    private int unitPriceRow;
    private int productInfoRow;
    private int quantityRow;
    private int subTotalRow;
    private int totalPriceRow;
    private int discountRow;
    private int deliveryRow;
    private int taxRow;
    private int infoSecRow;
    private int secRow;
    private int totalSecRow;
    private int titleRow;
    private int shopRow;
    private int shopHeaderRow;
    private int userRow;
    private int userHeaderRow;
    private int paymentRow;
    private int paymentHeadeRow;
    private int qrcodeRow;
    private int disclaimerRow;

    /**
     * Assigns consecutive positions: 0 title, 1 product, 2 divider, 3 to 8 unit price, quantity,
     * sub total, tax, discount and delivery, 9 total and 10 the closing divider, so rowCount is
     * 11. Type 1 for a shop owner with an uncompleted order appends the QR row at 11, and type 2
     * appends the disclaimer at 11; either one makes rowCount 12.
     */
    private void updateRows() {
        // These rows are never reassigned below, so resetting them to -1 keeps them out of every
        // lookup.
        qrcodeRow = -1;
        disclaimerRow = -1;
        paymentRow = -1;
        shopRow = -1;
        userRow = -1;
        shopHeaderRow = -1;
        userHeaderRow = -1;
        paymentHeadeRow = -1;
        titleRow = 0;
        productInfoRow = titleRow + 1;
        infoSecRow = productInfoRow + 1;
        unitPriceRow = infoSecRow + 1;
        quantityRow = unitPriceRow + 1;
        subTotalRow = quantityRow + 1;
        taxRow = subTotalRow + 1;
        discountRow = taxRow + 1;
        deliveryRow = discountRow + 1;
        totalPriceRow = deliveryRow + 1;

        // The +2 reserves the divider row that secRow takes right after the total.
        rowCount = totalPriceRow + 2;

        secRow = rowCount - 1;
        totalSecRow = -1;


        if (currentType == 1) {
            // Reads currentOrderModel without a null check, so type 1 needs an order model.
            if (currentOrderModel.is_shop_owner && !currentOrderModel.is_completed) {
                rowCount += 1;
                qrcodeRow = rowCount - 1;
            }
        } else if (currentType == 2) {
            rowCount += 1;
            disclaimerRow = rowCount - 1;
        }
    }


    /**
     * Builds the sheet and creates every row view at once, so updateRows must have run first. The
     * container's onMeasure and onDraw read listAdapter, scrollView, actionBar and
     * actionBarShadow, which are all assigned later in this method but before the sheet is first
     * laid out.
     */
    private void init(Context context) {

        updateRows();
        containerView = new FrameLayout(context) {

            // True while this container changes its own or the scroll view's padding, so the
            // requestLayout calls those changes cause are swallowed instead of scheduling another
            // pass in the middle of measuring.
            private boolean ignoreLayout;
            private RectF rect = new RectF();

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // A touch-down above the content's top edge closes the sheet, but only while the
                // content has not reached the top and the action bar is hidden, so taps on the
                // shown action bar are left alone.
                if (ev.getAction() == MotionEvent.ACTION_DOWN && scrollOffsetY != 0 && ev.getY() < scrollOffsetY && actionBar.getAlpha() == 0.0f) {
                    dismiss();
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                // Once dismissal has started, touches fall through instead of being consumed.
                return !isDismissed() && super.onTouchEvent(e);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int height = MeasureSpec.getSize(heightMeasureSpec);

                ignoreLayout = true;
                // Left and right padding come from the base sheet's background insets; the top
                // padding keeps the content below the status bar.
                setPadding(backgroundPaddingLeft, AndroidUtilities.statusBarHeight, backgroundPaddingLeft, 0);
                ignoreLayout = false;

                int contentSize = height - getPaddingTop();
                ((FrameLayout.LayoutParams) actionBarShadow.getLayoutParams()).topMargin = ActionBar.getCurrentActionBarHeight();

                // push the content down so a short list sits at the bottom of the sheet
                ignoreLayout = true;
                // Starts from 80dp for the button area and adds each row's natural height; each
                // measure pass creates and binds a fresh view per row just to measure it, which
                // for the QR row means encoding the code again.
                int padding = AndroidUtilities.dp(80);
                int count = listAdapter.getItemCount();
                for (int a = 0; a < count; a++) {
                    View view = listAdapter.createView(context, a);
                    view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    padding += view.getMeasuredHeight();
                }
                int viewHeight;
                // Short content gets a top padding that fills the leftover space, so the rows sit
                // right above the buttons: a contentSize of 2000px with rows plus button area
                // summing to 1400px gives 600px. Taller content gets one fifth of contentSize,
                // 400px here, so the sheet opens with that band empty and scrolls up.
                if (padding < contentSize) {
                    viewHeight = contentSize - padding;
                } else {
                    viewHeight = contentSize / 5;
                }
                // Padding is set only when it changes, which avoids invalidating the scroll view's
                // layout for nothing.
                if (scrollView.getPaddingTop() != viewHeight) {
                    int scrollY = scrollView.getPaddingTop();
                    scrollView.setPadding(0, viewHeight, 0, 0);
                }
                ignoreLayout = false;
                // Height is forced to exactly the available size, so the sheet fills the window
                // and the scroll view's padding does the positioning.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // inLayout tells the scroll listener that scroll changes during this layout should
                // not animate; afterwards updateLayout syncs the offset and both bars without
                // animation.
                inLayout = true;
                super.onLayout(changed, left, top, right, bottom);
                inLayout = false;
                updateLayout(false);
            }

            @Override
            public void requestLayout() {
                if (ignoreLayout) {
                    return;
                }
                super.requestLayout();
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // top is where the sheet background starts, derived from scrollOffsetY.
                int top = scrollOffsetY - backgroundPaddingTop;
                int height = getMeasuredHeight() + AndroidUtilities.dp(30) + backgroundPaddingTop;
                float radProgress = 1.0f;
                float rad = AndroidUtilities.dp(12);
                // Corners flatten as the content nears the top: with rad at 12dp and scrollOffsetY
                // at 6dp, radProgress is 0.5, which gives 6dp corners, and at an offset of 0 they
                // are square.
                if (backgroundPaddingTop + top < rad) {
                    radProgress = 1.0f - Math.min(1.0f, (rad - top - backgroundPaddingTop) / rad);
                }

                top += AndroidUtilities.statusBarHeight;

                // shadowDrawable is the base sheet's background; its bounds run from top to past
                // the bottom edge, so no lower edge shows.
                shadowDrawable.setBounds(0, top, getMeasuredWidth(), height - AndroidUtilities.statusBarHeight);
                shadowDrawable.draw(canvas);

                // While flattening, a 24dp band in the dialog color is painted over the drawable's
                // top edge with the reduced corner radius.
                if (radProgress != 1.0f) {
                    backgroundPaint.setColor(Theme.getColor(Theme.key_dialogBackground));
                    rect.set(backgroundPaddingLeft, backgroundPaddingTop + top, getMeasuredWidth() - backgroundPaddingLeft, backgroundPaddingTop + top + AndroidUtilities.dp(24));
                    canvas.drawRoundRect(rect, rad * radProgress, rad * radProgress, backgroundPaint);
                }

                // The status-bar strip uses the dialog background at 80% per channel, with an
                // alpha that follows the action bar: clear while the bar is hidden and opaque once
                // it is shown.
                int color1 = Theme.getColor(Theme.key_dialogBackground);
                color1 = Color.argb((int) (actionBar.getAlpha() * 255), (int) (Color.red(color1) * 0.8f), (int) (Color.green(color1) * 0.8f), (int) (Color.blue(color1) * 0.8f));
                backgroundPaint.setColor(color1);
                canvas.drawRect(backgroundPaddingLeft, 0, getMeasuredWidth() - backgroundPaddingLeft, AndroidUtilities.statusBarHeight, backgroundPaint);
            }
        };
        // FrameLayout skips onDraw by default, and this container paints the sheet background
        // itself.
        containerView.setWillNotDraw(false);
        // Both paddings are turned off because the container applies its own status-bar padding in
        // onMeasure.
        setApplyTopPadding(false);
        setApplyBottomPadding(false);

        listAdapter = new ListAdapter();

        scrollView = new NestedScrollView(context) {

            // Last focused descendant, used to keep a focused view clear of the action bar.
            private View focusingView;

            @Override
            public void requestChildFocus(View child, View focused) {
                focusingView = focused;
                super.requestChildFocus(child, focused);
            }

            @Override
            protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
                // No auto-scroll happens unless the content's top matches the scroll view's
                // current top padding.
                if (linearLayout.getTop() != getPaddingTop()) {
                    return 0;
                }
                int scrollDelta = super.computeScrollDeltaToGetChildRectOnScreen(rect);
                // top is where the focused rect would land after the default scroll; if that is
                // above the action bar's bottom, the scroll shrinks so the rect lands 10dp below
                // it. Example: with a 56px bar and a landing point of 20px, dy is 36, and the
                // delta drops by 36px plus 10dp.
                int top = focusingView.getTop() - getScrollY() + rect.top + scrollDelta;
                int currentHeight = ActionBar.getCurrentActionBarHeight();
                int dy = currentHeight - top;
                if (dy > 0) {
                    scrollDelta -= dy + AndroidUtilities.dp(10);
                }
                return scrollDelta;
            }
        };
        // With clipping off, the large top padding becomes scrollable empty space above the rows
        // rather than a clipped band, which lets the sheet slide up.
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        // The 80dp bottom margin leaves room for the pinned button area.
        containerView.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 80));

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        // Each scroll updates the offset and both bars; the fades animate unless the scroll came
        // from a layout pass.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> updateLayout(!inLayout));

        // Each row is created and bound once here; nothing in this class binds these views again,
        // so later changes to the models are not shown.
        int count = listAdapter.getItemCount();
        for (int a = 0; a < count; a++) {
            View child = listAdapter.createView(context, a);
            linearLayout.addView(child, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }


        actionBar = new ActionBar(context) {
            @Override
            public void setAlpha(float alpha) {
                super.setAlpha(alpha);
                containerView.invalidate();
            }
        };
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setItemsColor(Theme.getColor(Theme.key_dialogTextBlack), false);
        actionBar.setItemsBackgroundColor(Theme.getColor(Theme.key_dialogButtonSelector), false);
        actionBar.setTitleColor(Theme.getColor(Theme.key_dialogTextBlack));
        actionBar.setOccupyStatusBar(false);
        actionBar.setTitle("Order Detail");


        // Stays hidden until updateLayout finds the content at the top.
        actionBar.setAlpha(0.0f);
        containerView.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 comes from the back button.
                if (id == -1) {
                    dismiss();
                }
            }
        });

        actionBarShadow = new View(context);
        actionBarShadow.setAlpha(0.0f);
        actionBarShadow.setBackgroundColor(Theme.getColor(Theme.key_dialogShadowLine));
        // Line under the action bar; onMeasure sets its top margin to the action bar height.
        containerView.addView(actionBarShadow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1));

        shadow = new View(context);
        shadow.setBackgroundColor(Theme.getColor(Theme.key_dialogShadowLine));
        shadow.setAlpha(0.0f);
        // Divider above the button area, shown only while more content lies below the visible
        // part.
        containerView.addView(shadow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.LEFT | Gravity.BOTTOM, 0, 0, 0, 80));


        final int color = Theme.getColor(Theme.key_featuredStickers_addButton);
        buttonTextView = new TextView(context);
        buttonTextView.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
        buttonTextView.setGravity(Gravity.CENTER);
        buttonTextView.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Default label, replaced below for type 2 and for the type 3 Confirm case.
        buttonTextView.setText("Close".toUpperCase());

        if (currentType == 2) {
            buttonTextView.setText("Place Order");
        }

        buttonTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // The pressed color is the accent color at half alpha.
        buttonTextView.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), color, ShopUtils.getIntAlphaColor(color, 0.5f)));

        // Only a non-owner viewing an uncompleted order in type 3 gets two buttons; owners and
        // completed orders get a single Close.
        if (currentType == 3 && currentOrderModel != null && !currentOrderModel.is_shop_owner && !currentOrderModel.is_completed) {
            buttonTextView.setText("Confirm".toUpperCase());
            TextView rejectButtonTextView = new TextView(context);
            rejectButtonTextView.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
            rejectButtonTextView.setGravity(Gravity.CENTER);
            rejectButtonTextView.setTextColor(Theme.getColor(Theme.key_avatar_text));
            rejectButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            rejectButtonTextView.setText("Reject".toUpperCase());
            rejectButtonTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            // Reject uses the red avatar background color, while its pressed color still comes
            // from the accent.
            rejectButtonTextView.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), Theme.getColor(Theme.key_avatar_backgroundRed), ShopUtils.getIntAlphaColor(color, 0.5f)));

            rejectButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (escrowDetailBottomSheetDelegate != null) {
                        escrowDetailBottomSheetDelegate.onProcessEscrow(true, currentOrderModel.uuid);
                    }
                    dismiss();
                }
            });


            // Local row for the two buttons; it shadows the linearLayout field, which keeps
            // pointing at the scroll content used by computeScrollDeltaToGetChildRectOnScreen.
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setWeightSum(1);

            // Equal 0.5 weights within a weight sum of 1 split the row in half.
            linearLayout.addView(buttonTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, 0.5f, Gravity.LEFT | Gravity.BOTTOM, 8, 0, 8, 0));
            linearLayout.addView(rejectButtonTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, 0.5f, Gravity.LEFT | Gravity.BOTTOM, 8, 0, 8, 0));

            containerView.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 42, Gravity.LEFT | Gravity.BOTTOM, 16, 16, 16, 16));

            buttonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (escrowDetailBottomSheetDelegate != null) {
                        escrowDetailBottomSheetDelegate.onProcessEscrow(false, currentOrderModel.uuid);
                    }
                    dismiss();
                }
            });
        } else {

            containerView.addView(buttonTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 42, Gravity.LEFT | Gravity.BOTTOM, 16, 16, 16, 16));

            // Type 2 reports onOrderPlace before dismissing; every other type just dismisses.
            buttonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentType == 2) {
                        if (escrowDetailBottomSheetDelegate != null) {
                            escrowDetailBottomSheetDelegate.onOrderPlace();
                        }
                        dismiss();
                    } else {
                        dismiss();
                    }
                }
            });

        }


    }


    @Override
    public void dismiss() {
        super.dismiss();

    }


    /**
     * Recomputes scrollOffsetY as the content's top minus the scroll position, clamped at 0, then
     * toggles two indicators. Tags on actionBar and shadow hold the last requested state, 1 for
     * shown and null for hidden, so animations start only on a real change, and a pending
     * animation is cancelled first so its end value cannot overwrite the new state.
     */
    private void updateLayout(boolean animated) {
        View child = scrollView.getChildAt(0);

        // Example: a top padding of 600 and a scroll of 450 give 150, meaning 150px of empty space
        // above the rows; scrolling past 600 clamps it to 0.
        int newOffset = child.getTop() - scrollView.getScrollY();
        if (newOffset < 0) {
            newOffset = 0;
        }

        // The action bar appears only once the content has reached the top edge.
        boolean show = newOffset <= 0;
        if ((show && actionBar.getTag() == null) || (!show && actionBar.getTag() != null)) {
            actionBar.setTag(show ? 1 : null);
            if (actionBarAnimation != null) {
                actionBarAnimation.cancel();
                actionBarAnimation = null;
            }

            if (animated) {
                actionBarAnimation = new AnimatorSet();
                actionBarAnimation.setDuration(180);
                actionBarAnimation.playTogether(ObjectAnimator.ofFloat(actionBar, View.ALPHA, show ? 1.0f : 0.0f), ObjectAnimator.ofFloat(actionBarShadow, View.ALPHA, show ? 1.0f : 0.0f));
                actionBarAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        actionBarAnimation = null;
                    }
                });
                actionBarAnimation.start();
            } else {
                actionBar.setAlpha(show ? 1.0f : 0.0f);
                actionBarShadow.setAlpha(show ? 1.0f : 0.0f);
            }
        }

        // Redraws only on change; onDraw and the touch interception both read this value.
        if (scrollOffsetY != newOffset) {
            scrollOffsetY = newOffset;
            containerView.invalidate();
        }

        int height = scrollView.getMeasuredHeight();

        int scrollViewY = child.getBottom();

        // The bottom shadow shows while the content's bottom, adjusted for scroll, extends beyond
        // the scroll view's visible height, meaning rows are still hidden behind the button area.
        show = scrollViewY - scrollView.getScrollY() > height;
        if ((show && shadow.getTag() == null) || (!show && shadow.getTag() != null)) {
            shadow.setTag(show ? 1 : null);
            if (shadowAnimation != null) {
                shadowAnimation.cancel();
                shadowAnimation = null;
            }

            if (animated) {
                shadowAnimation = new AnimatorSet();
                shadowAnimation.setDuration(180);
                shadowAnimation.playTogether(ObjectAnimator.ofFloat(shadow, View.ALPHA, show ? 1.0f : 0.0f));
                shadowAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shadowAnimation = null;
                    }
                });
                shadowAnimation.start();
            } else {
                shadow.setAlpha(show ? 1.0f : 0.0f);
            }
        }
    }

    /**
     * Set by the container around its super.onLayout so scroll changes during layout do not
     * animate.
     */
    private boolean inLayout;


    /**
     * Not a RecyclerView adapter: createView builds and binds the view for a position in one call,
     * and a position always maps to the same view type through getItemViewType.
     */
    private class ListAdapter {

        public int getItemCount() {
            return rowCount;
        }

        /**
         * Binds by view type, then by row position; for price rows, type 2 reads currentInvoice
         * while types 1 and 3 read currentOrderModel.invoice, and other types get empty values.
         */
        public void onBindViewHolder(View view, int i, int type) {
            switch (type) {
                case 0: {
                    HeaderCell cell = (HeaderCell) view;

                    if (i == paymentHeadeRow) {
                        cell.setText("Payment Method");
                    } else if (shopHeaderRow == i) {
                        cell.setText("Shop Information");
                    } else if (userHeaderRow == i) {
                        cell.setText("Customer Information");
                    }
                    break;
                }
                case 1: {
                    TextInfoPrivacyCell cell = (TextInfoPrivacyCell) view;
                    break;
                }
                case 2: {
                    TextPriceCell cell = (TextPriceCell) view;
                    String value, text = "";
                    if (i == unitPriceRow) {
                        if (currentType == 2) {
                            value = ShopUtils.formatCurrency(currentInvoice.unitPrice);
                        } else if (currentType == 1 || currentType == 3) {
                            value = ShopUtils.formatCurrency(currentOrderModel.invoice.unitPrice);
                        } else {
                            value = "";
                        }
                        text = "Unit Price";
                    } else if (i == quantityRow) {
                        if (currentType == 2) {
                            value = String.format("%s", currentInvoice.quantity);
                        } else if (currentType == 1 || currentType == 3) {
                            value = String.format("%s", currentOrderModel.invoice.quantity);
                        } else {
                            value = "";
                        }
                        text = "Quantity";

                    } else if (i == subTotalRow) {
                        if (currentType == 2) {
                            value = String.format("%s", ShopUtils.formatCurrency(currentInvoice.subTotal));
                        } else if (currentType == 1 || currentType == 3) {
                            value = String.format("%s", ShopUtils.formatCurrency(currentOrderModel.invoice.subTotal));
                        } else {
                            value = "";
                        }
                        text = "Sub Total";
                    } else if (i == taxRow) {
                        if (currentType == 2) {
                            value = String.format("%s", ShopUtils.formatCurrency(currentInvoice.taxation));
                        } else if (currentType == 1 || currentType == 3) {
                            value = String.format("%s", ShopUtils.formatCurrency(currentOrderModel.invoice.taxation));
                        } else {
                            value = "";
                        }
                        text = "Tax";
                    } else if (i == discountRow) {
                        if (currentType == 2) {
                            value = String.format("%s", ShopUtils.formatCurrency(currentInvoice.discount));
                        } else if (currentType == 1 || currentType == 3) {
                            value = String.format("%s", ShopUtils.formatCurrency(currentOrderModel.invoice.discount));
                        } else {
                            value = "";
                        }
                        text = "Discount";
                    } else if (i == deliveryRow) {
                        if (currentType == 2) {
                            value = String.format("%s", ShopUtils.formatCurrency(currentInvoice.deliveryFee));
                        } else if (currentType == 1 || currentType == 3) {
                            value = String.format("%s", ShopUtils.formatCurrency(currentOrderModel.invoice.deliveryFee));
                        } else {
                            value = "";
                        }
                        text = "Delivery Fee";

                    } else {
                        value = "";
                    }
                    cell.setTextAndValue(text, value, false);
                    break;
                }
                case 3: {
                    TextDetailSettingsCell cell = (TextDetailSettingsCell) view;
                    cell.setBackgroundColor(Theme.getColor(Theme.key_dialogBackgroundGray));

                    // Only the disclaimer row uses this type, and it exists only for sheet type 2.
                    if (i == disclaimerRow) {
                        cell.setMultilineDetail(true);
                        cell.setTextAndValue("Disclaimer", "By Placing this order you confirm that you read and agree ot o our term and conditions", false);
                    }
                    break;
                }
                case 4: {
                    TitleCell cell = (TitleCell) view;
                    if (i == titleRow) {
                        cell.setTitle("Order Details");
                    }
                    break;
                }
                case 5: {
                    TradeCell cell = (TradeCell) view;
                    if (i == productInfoRow) {
                        String photo = "", title = "", shopTitle = "", count = "";
                        if (currentType == 1 || currentType == 3) {
                            if (currentOrderModel.item != null && currentOrderModel.item.picture != null) {
                                photo = currentOrderModel.item.picture.photo;
                            }
                            if (currentOrderModel.item != null) {
                                title = currentOrderModel.item.title;
                            }
                            if (currentOrderModel.destination_shop != null) {
                                shopTitle = currentOrderModel.destination_shop.title;
                            }
                            if (currentOrderModel.item != null) {
                                count = ShopUtils.formatCurrency(currentOrderModel.item.price);
                            }
                        } else if (currentType == 2 && currentInvoice != null) {
                            photo = currentInvoice.photo;
                            title = currentInvoice.title;
                            shopTitle = currentInvoice.channelName;
                            count = ShopUtils.formatCurrency(currentInvoice.price);
                        }
                        // The order model wins whenever one was given, even for type 2; with
                        // neither model, the cell stays unbound.
                        if (currentOrderModel != null) {
                            cell.setTrade(currentOrderModel, false);
                        } else {
                            if (currentInvoice != null) {
                                cell.setTradeInvoice(currentInvoice, false);
                            }
                        }
                    }
                    break;
                }
                case 8: {
                    // One view type serves the payment, shop and user rows; the row position
                    // decides which setter runs.
                    PaymentProviderCell cell = (PaymentProviderCell) view;
                    if (i == paymentRow) {
                        if (currentType == 2) {
                            if (currentInvoice != null) {
                                cell.bind(currentInvoice.paymentProvider, true);
                            }
                        } else {
                            if (currentOrderModel != null) {
                                cell.bind(currentOrderModel.payment_provider, true);
                            }
                        }
                    } else if (i == shopRow) {
                        // currentShop from an invoice is preferred; otherwise the snip from the
                        // order model supplies the title and picture.
                        String title = "", photo = null;
                        if (currentShop != null) {
                            title = currentShop.title;
                            photo = currentShop.profilePic != null ? currentShop.profilePic.photo : null;
                        } else if (currentShopSnip != null) {
                            title = currentShopSnip.title;
                            photo = currentShopSnip.profile_picture != null ? currentShopSnip.profile_picture.photo : null;
                        }
                        cell.setTextPhoto(title, photo, true);
                    } else if (i == userRow) {
                        cell.setUser(currentUser, true);
                    }
                    break;
                }
                case 9: {
                    ManageChatUserCell cell = (ManageChatUserCell) view;


                    if (i == userRow) {
                        cell.setData(currentUser, "", "", true);
                    }
                    break;
                }
                case 10: {
                    // currentShop from an invoice is preferred over the order model's shop snip.
                    ShopCell cell = (ShopCell) view;
                    if (currentShop != null) {
                        cell.setShop(currentShop, true);
                    } else if (currentShopSnip != null) {
                        cell.setShopSnip(currentShopSnip, true);
                    }
                    break;
                }
                case 12: {
                    TotalPriceCell cell = (TotalPriceCell) view;
                    if (i == totalPriceRow) {
                        String text = "";
                        if (currentType == 2) {
                            // The total follows the same source rule as the price rows; other
                            // types show an empty total.
                            text = String.format("%s", ShopUtils.formatCurrency(currentInvoice.totalPrice));
                        } else if (currentType == 1 || currentType == 3) {
                            text = String.format("%s", ShopUtils.formatCurrency(currentOrderModel.invoice.totalPrice));
                        }
                        cell.setText(text);
                    }
                    break;
                }
            }
        }

        /**
         * The type parameter is a row position, which is turned into a view type here; the view is
         * bound at once, so each call returns a finished row.
         */
        public View createView(Context context, int type) {
            View view;
            int viewType = getItemViewType(type);
            switch (viewType) {
                case 0:
                    view = new HeaderCell(context);
                    break;
                case 1:
                    view = new TextInfoPrivacyCell(context);
                    break;
                case 2:
                    view = new TextPriceCell(context);
                    break;
                case 3:
                    view = new TextDetailSettingsCell(context);
                    break;
                case 5:
                    view = new TradeCell(context);
                    break;
                case 6:
                    view = new ShadowSectionCell(context);
                    // Divider row: a grey background with a themed shadow drawable drawn full size
                    // over it.
                    Drawable shadowDrawable = Theme.getThemedDrawable(context, R.drawable.greydivider, Theme.key_windowBackgroundGrayShadow);
                    CombinedDrawable combinedDrawable = new CombinedDrawable(new ColorDrawable(getThemedColor(Theme.key_windowBackgroundGray)), shadowDrawable);
                    combinedDrawable.setFullsize(true);
                    view.setBackgroundDrawable(combinedDrawable);
                    break;
                case 7:

                    // Deep link carrying the order uuid; this row only exists for type 1, where
                    // currentOrderModel is present.
                    final String qrText = "tg://escrow?uuid=" + currentOrderModel.uuid;
                    view = new QRCodeLayout(context, qrText, "Scan Qrcode to finalize Payment");
                    break;
                case 8:
                    view = new PaymentProviderCell(context, true);
                    break;
                case 9:
                    view = new ManageChatUserCell(context, 6, 8, false);
                    break;
                case 10:
                    view = new ShopCell(context);
                    break;
                case 12:
                    view = new TotalPriceCell(context);
                    break;

                // View type 4, the title row, falls through to this default.
                default:
                    view = new TitleCell(context);
                    break;
            }
            onBindViewHolder(view, type, viewType);

            return view;
        }


        /**
         * Checks run in this order and the first match wins; rows left at -1 never match, so
         * positions 3 through 8 fall through to the price type 2.
         */
        public int getItemViewType(int i) {
            if (i == disclaimerRow)
                return 3;
            if (i == productInfoRow)
                return 5;
            if (i == titleRow)
                return 4;
            if (i == infoSecRow || i == totalSecRow || i == secRow)
                return 6;
            if (i == qrcodeRow) {
                return 7;
            }
            if (i == paymentRow || i == userRow || i == shopRow) {
                return 8;
            }
            if (i == shopHeaderRow || i == paymentHeadeRow || i == userHeaderRow) {
                return 0;
            }
            if (i == totalPriceRow) {
                return 12;
            }
            return 2;
        }
    }

    /**
     * Fixed 60dp bar on a translucent blue background, with the Total Price label at the left and
     * the amount, set through setText, at the right.
     */
    public static class TotalPriceCell extends FrameLayout {
        private TextView titleView;
        private TextView priceTextView;

        public TotalPriceCell(Context context) {
            super(context);

            titleView = new TextView(getContext());
            titleView.setTextColor(Theme.getColor(Theme.key_dialogTextGray));
            // setTextSize without a unit uses scaled pixels.
            titleView.setTextSize(18);
            titleView.setMaxLines(1);
            titleView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
            titleView.setText("Total Price");
            titleView.setPadding(AndroidUtilities.dp(22), AndroidUtilities.dp(15), AndroidUtilities.dp(22), AndroidUtilities.dp(8));
            titleView.setGravity(Gravity.LEFT);

            addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

            priceTextView = new TextView(getContext());
            priceTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            priceTextView.setTextSize(20);
            priceTextView.setMaxLines(1);
            priceTextView.setTypeface(HulugramUtils.getRoboBoldTypeface());
            priceTextView.setPadding(AndroidUtilities.dp(22), AndroidUtilities.dp(0), AndroidUtilities.dp(22), AndroidUtilities.dp(0));
            priceTextView.setGravity(Gravity.LEFT);

            addView(priceTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));


            setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(0),
                    HulugramUtils.getTransparentColor(Theme.getColor(Theme.key_dialogTextBlue), 0.2f)));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is taken as exact and the height is pinned to 60dp, whatever the parent
            // offered.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(60), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        public void setText(String text) {
            priceTextView.setText(text);
        }
    }

    /**
     * 50dp row with a round 30dp avatar, the shop title and a line with the listing count.
     */
    public static class ShopCell extends FrameLayout {

        private BackupImageView avatarImageView;
        private ImageView checkImage;
        private SimpleTextView nameTextView;
        private SimpleTextView statusTextView;
        private boolean needDivider;
        private AvatarDrawable avatarDrawable = new AvatarDrawable();

        public ShopCell(Context context) {
            super(context);

            avatarImageView = new BackupImageView(context);
            avatarImageView.setRoundRadius(AndroidUtilities.dp(15));
            addView(avatarImageView, LayoutHelper.createFrame(30, 30, Gravity.LEFT | Gravity.TOP, 8, 9, 0, 0));

            nameTextView = new SimpleTextView(context);
            nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            nameTextView.setTextSize(14);
            nameTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            nameTextView.setGravity(Gravity.LEFT | Gravity.TOP);
            addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, Gravity.LEFT | Gravity.TOP, 46, 12, 40, 0));

            statusTextView = new SimpleTextView(context);
            statusTextView.setGravity(Gravity.LEFT | Gravity.TOP);
            statusTextView.setMaxLines(1);
            statusTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
            statusTextView.setTextSize(10);
            addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 46, 36, 40, 0));

            checkImage = new ImageView(context);
            checkImage.setScaleType(ImageView.ScaleType.CENTER);
            checkImage.setImageResource(R.drawable.list_check);
            checkImage.setVisibility(GONE);
            checkImage.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_dialogTextBlack), PorterDuff.Mode.MULTIPLY));
            addView(checkImage, LayoutHelper.createFrame(28, 28, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 12, 0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is fixed at 50dp whatever the parent's spec.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.EXACTLY));
        }

        /**
         * setInfo prepares a fallback avatar from text, shown while the image at url loads; url
         * may be null.
         */
        private void setTextAndPhotoanddesc(String text, String url, String description, boolean divider) {
            avatarDrawable.setInfo(5, text, null);
            nameTextView.setText(text);
            statusTextView.setText(description);
            needDivider = divider;
            avatarImageView.setImage(url, "50_50", avatarDrawable);
        }

        /**
         * Reads the optional profile picture and the listing count; a null shop leaves the cell
         * unchanged.
         */
        private void setShop(ShopDataSerializer.Shop shop, boolean divider) {
            if (shop == null) return;
            String photo = null;
            if (shop.profilePic != null) {
                photo = shop.profilePic.photo;
            }
            // Example: a count of 12 yields "12 Item listed".
            setTextAndPhotoanddesc(shop.title, photo, String.format("%s Item listed", shop.count), true);
        }

        private void setShopSnip(ShopDataSerializer.ShopSnip shop, boolean divider) {
            if (shop == null) return;
            String photo = null;
            if (shop.profile_picture != null) {
                photo = shop.profile_picture.photo;
            }
            setTextAndPhotoanddesc(shop.title, photo, String.format("%s Item listed", shop.count), true);
        }


        @Override
        protected void onDraw(Canvas canvas) {
            // The divider starts 70dp from the left, past the avatar and the start of the text.
            if (needDivider) {
                canvas.drawLine(AndroidUtilities.dp(70), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
            }
        }

        /**
         * Returning false tells the framework it can apply alpha without an offscreen layer.
         */
        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }
    }
}
