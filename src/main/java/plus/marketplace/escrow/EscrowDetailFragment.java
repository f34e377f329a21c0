/*
 * Shows the details of one escrow order, named by uuid, as a scrolling screen with a product card,
 * label and value rows, a highlighted total and a close button. createView builds the views, opens
 * a non-cancellable progress dialog, then calls loadData, which picks the request by the to
 * string: "source" asks for the confirm detail and "destination" for the escrow detail. Each
 * callback dismisses the dialog and, when there is no error, posts setLoadedSummary to the UI
 * thread to fill the rows. Only the destination view adds the payment account cell and a QR image
 * built from the order uuid.
 */
package plus.marketplace.escrow;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.DividerCell;
import org.telegram.ui.Components.LayoutHelper;

import plus.cells.AccountSelectCell;
import plus.marketplace.StoreEditActivity;
import plus.marketplace.component.ShopEscrowAlertCreator;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;
import plus.net.ServicesDataController;

public class EscrowDetailFragment extends BaseFragment {

    /**
     * Order identifier sent with the request; the QR is built from the uuid in the reply, not from
     * this field.
     */
    private final String uuid;
    /**
     * Compared case-insensitively against "source" and "destination"; any other value sends no
     * request and builds neither the account cell nor the QR image.
     */
    private final String to;
    /**
     * Static and shared by every instance; read only by the QR frame's onMeasure, as the numerator
     * of a scale factor.
     */
    private static int imageSize;
    /**
     * Static, so the last generated QR bitmap outlives a single screen; it is passed back into
     * createQR on the next load, and the result replaces it.
     */
    private static Bitmap qrCode;

    /**
     * Set by showProgress and reset to null by hideProgress, so a second hide does nothing.
     */
    private AlertDialog progressDialog;

    /**
     * Six horizontal rows, each with weight sum 2 so that a label and a value of weight 1 split
     * the width in half; the sixth holds the highlighted total.
     */
    private LinearLayout linearLayoutHorizontal;
    private LinearLayout linearLayoutHorizontal2;
    private LinearLayout linearLayoutHorizontal3;
    private LinearLayout linearLayoutHorizontal4;
    private LinearLayout linearLayoutHorizontal5;
    private LinearLayout linearLayoutHorizontal6;
    private TextView label;
    private TextView value;

    private TextView subTotalLabel;
    private TextView subTotal;

    private TextView totalAmount;
    private TextView totalAmountVal;

    private TextView deliveryFeeLabel;
    private TextView deliveryFeeVal;

    private TextView taxationLabel;
    private TextView taxationVal;

    private TextView escrowStatusLabel;
    private TextView escrowStatus;

    private DividerCell dividerCell;
    private DividerCell dividerCell2;

    /**
     * Product card; createView fills it from name, photo and price, which nothing in this class
     * assigns, so it starts with null, null and 0.0 until setLoadedSummary writes the reply's
     * item.
     */
    private StoreEditActivity.OfferCell offerCell;
    private String name;
    private String photo;
    private double price;
    private TextView offerDiffAmountView;
    private ImageView imageView;

    /**
     * Created in createView for every to value so that setLoadedSummary can call it
     * unconditionally, but added to the layout only for destination.
     */
    private AccountSelectCell accountSelectCell;

    public EscrowDetailFragment(String uuid, String to) {
        this.uuid = uuid;
        this.to = to;
    }

    @Override
    public boolean onFragmentCreate() {
        return super.onFragmentCreate();
    }

    /**
     * Both branches handle the reply in the same way. The dialog is dismissed before the error
     * check, so it closes on failure too, and a failed reply leaves every value empty with no
     * message. The response is cast to OrderModel, so any other object type throws
     * ClassCastException inside the callback.
     */
    private void loadData() {
        if(to.equalsIgnoreCase("source")) {
            ServicesDataController.getInstance(currentAccount).getEscrowConfirmDetail(uuid, new ServicesDataController.ResponseCallback() {
                @Override
                public void onResponse(Object response, APIError error) {
                    hideProgress();
                    if(error == null) {
                        final OrderModel escrowDetailModel = (OrderModel) response;
                        // Views may only be changed on the main thread, so the fill is posted
                        // there; getParentActivity is read when the runnable runs, not when the
                        // reply arrives.
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoadedSummary(getParentActivity(), escrowDetailModel);
                            }
                        });
                    }
                }
            });
        } else if(to.equalsIgnoreCase("destination")) {
            // Destination reads the escrow detail rather than the confirm detail, and handles the
            // reply the same way as the source branch.
            ServicesDataController.getInstance(currentAccount).getEscrowDetail(uuid, new ServicesDataController.ResponseCallback() {
                @Override
                public void onResponse(Object response, APIError error) {
                    hideProgress();
                    if(error == null) {
                        final OrderModel escrowDetailModel = (OrderModel) response;
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoadedSummary(getParentActivity(), escrowDetailModel);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    /**
     * Builds the tree from top to bottom: the product card, five label and value rows, a divider,
     * the total row, a second divider, then for destination the account cell and the QR frame, and
     * last the close button. Values stay empty until setLoadedSummary runs.
     */
    @Override
    public View createView(final Context context) {
        actionBar.setTitle("Escrow Details");
        actionBar.setAllowOverlayTitle(false);
        actionBar.setCastShadows(true);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.createMenu();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The menu gets no items here, so -1 is the only id handled, and it closes the
                // screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);

        // Opened before loadData sends the request, so the reply's hideProgress finds a dialog to
        // dismiss.
        showProgress();

        // Only the scroll view goes into fragmentView; everything else stacks vertically inside
        // linearLayout, so a long detail scrolls as one block.
        final ScrollView scrollView = new ScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        offerCell = new StoreEditActivity.OfferCell(context);
        // Placeholder values until the reply arrives.
        offerCell.setProductSnip(name, photo, price, false);
        linearLayout.addView(offerCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1, 16, 16, 16, 16));

        // With weight sum 2 and two children of width 0 and weight 1, a 600 px row gives each
        // child 300 px.
        linearLayoutHorizontal = new LinearLayout(context);
        linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutHorizontal.setWeightSum(2);

        linearLayoutHorizontal2 = new LinearLayout(context);
        linearLayoutHorizontal2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutHorizontal2.setWeightSum(2);

        linearLayoutHorizontal3 = new LinearLayout(context);
        linearLayoutHorizontal3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutHorizontal3.setWeightSum(2);

        linearLayoutHorizontal4 = new LinearLayout(context);
        linearLayoutHorizontal4.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutHorizontal4.setWeightSum(2);

        linearLayoutHorizontal5 = new LinearLayout(context);
        linearLayoutHorizontal5.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutHorizontal5.setWeightSum(2);

        linearLayoutHorizontal6 = new LinearLayout(context);
        linearLayoutHorizontal6.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutHorizontal6.setWeightSum(2);
        // setPadding takes raw pixels; no other row gets side padding.
        linearLayoutHorizontal6.setPadding(15, 0, 15, 0);

        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        label.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        label.setGravity(Gravity.LEFT);
        label.setText("Unit cost");
        // Makes any links in the text clickable; every label and value below sets the same method.
        label.setMovementMethod(LinkMovementMethod.getInstance());

        value = new TextView(context);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        value.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        // Right gravity inside its half keeps the numbers aligned to the row's right edge.
        value.setGravity(Gravity.RIGHT);
        value.setMovementMethod(LinkMovementMethod.getInstance());

        subTotalLabel = new TextView(context);
        subTotalLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        subTotalLabel.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        subTotalLabel.setGravity(Gravity.LEFT);
        subTotalLabel.setText("Sub Total");
        subTotalLabel.setMovementMethod(LinkMovementMethod.getInstance());

        subTotal = new TextView(context);
        subTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        subTotal.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        subTotal.setGravity(Gravity.RIGHT);
        subTotal.setMovementMethod(LinkMovementMethod.getInstance());

        escrowStatusLabel = new TextView(context);
        escrowStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        escrowStatusLabel.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        escrowStatusLabel.setGravity(Gravity.LEFT);
        escrowStatusLabel.setText("Escrow Status");
        escrowStatusLabel.setMovementMethod(LinkMovementMethod.getInstance());

        escrowStatus = new TextView(context);
        escrowStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        escrowStatus.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        escrowStatus.setGravity(Gravity.RIGHT);
        escrowStatus.setMovementMethod(LinkMovementMethod.getInstance());

        totalAmount = new TextView(context);
        totalAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        totalAmount.setGravity(Gravity.LEFT);
        totalAmount.setText("Total Amount");
        totalAmount.setMovementMethod(LinkMovementMethod.getInstance());
        totalAmount.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        totalAmount.setTypeface(AndroidUtilities.getTypeface("fonts/roboto_bold.ttf"));

        totalAmountVal = new TextView(context);
        // 18 sp against 14 sp for the other values, so the total stands out.
        totalAmountVal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        totalAmountVal.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        totalAmountVal.setGravity(Gravity.RIGHT);
        totalAmountVal.setMovementMethod(LinkMovementMethod.getInstance());
        totalAmountVal.setTypeface(AndroidUtilities.getTypeface("fonts/roboto_bold.ttf"));

        deliveryFeeLabel = new TextView(context);
        deliveryFeeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        deliveryFeeLabel.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        deliveryFeeLabel.setGravity(Gravity.LEFT);
        deliveryFeeLabel.setText("Delivery Fee");
        deliveryFeeLabel.setMovementMethod(LinkMovementMethod.getInstance());

        deliveryFeeVal = new TextView(context);
        deliveryFeeVal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        deliveryFeeVal.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        deliveryFeeVal.setGravity(Gravity.RIGHT);
        deliveryFeeVal.setMovementMethod(LinkMovementMethod.getInstance());

        taxationLabel = new TextView(context);
        taxationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        taxationLabel.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        taxationLabel.setGravity(Gravity.LEFT);
        taxationLabel.setText("Tax");
        taxationLabel.setMovementMethod(LinkMovementMethod.getInstance());

        taxationVal = new TextView(context);
        taxationVal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        taxationVal.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        taxationVal.setGravity(Gravity.RIGHT);
        taxationVal.setMovementMethod(LinkMovementMethod.getInstance());

        // Width 0 with weight 1 lets the weight alone decide how wide each half is.
        linearLayoutHorizontal.addView(label, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 3, 8, 5, 8, 0));
        linearLayoutHorizontal.addView(value, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 5, 8, 5, 8, 0));

        linearLayoutHorizontal2.addView(escrowStatusLabel, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 3, 8, 5, 8, 0));
        linearLayoutHorizontal2.addView(escrowStatus, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 5, 8, 5, 8, 0));

        linearLayoutHorizontal3.addView(subTotalLabel, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 3, 8, 5, 8, 0));
        linearLayoutHorizontal3.addView(subTotal, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 5, 8, 5, 8, 0));

        linearLayoutHorizontal4.addView(deliveryFeeLabel, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 3, 8, 5, 8, 0));
        linearLayoutHorizontal4.addView(deliveryFeeVal, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 3, 8, 5, 8, 0));

        linearLayoutHorizontal5.addView(taxationLabel, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 3, 8, 5, 8, 0));
        linearLayoutHorizontal5.addView(taxationVal, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 3, 8, 5, 8, 0));

        linearLayoutHorizontal6.addView(totalAmount, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 19, 8, 0, 8, 0));
        linearLayoutHorizontal6.addView(totalAmountVal, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 21, 8, 0, 8, 0));
        // Rounded 4 dp background whose normal color is the authorize background at 0.2 alpha
        // through ShopUtils.getIntAlphaColor, with the selected color as the second color.
        linearLayoutHorizontal6.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_passport_authorizeBackground), 0.2f), Theme.getColor(Theme.key_passport_authorizeBackgroundSelected)));

        // Each detail row is 35 tall, and the order of these adds sets the order on screen: unit
        // cost, status, sub total, delivery fee, tax.
        linearLayout.addView(linearLayoutHorizontal, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 35, 1, 24, 5, 24, 0));
        linearLayout.addView(linearLayoutHorizontal2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 35, 1, 24, 5, 24, 0));
        linearLayout.addView(linearLayoutHorizontal3, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 35, 1, 24, 5, 24, 0));
        linearLayout.addView(linearLayoutHorizontal4, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 35, 1, 24, 5, 24, 0));
        linearLayout.addView(linearLayoutHorizontal5, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 35, 1, 24, 5, 24, 0));

        dividerCell = new DividerCell(context);
        dividerCell.setMinimumHeight(AndroidUtilities.dp(4));
        linearLayout.addView(dividerCell, LayoutHelper.createLinear(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 32, 0, 32, 0));

        // The total row is twice as tall as the detail rows and sits between the two dividers.
        linearLayout.addView(linearLayoutHorizontal6, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 70, 1, 24, 5, 24, 5));

        dividerCell2 = new DividerCell(context);
        dividerCell2.setMinimumHeight(AndroidUtilities.dp(4));
        linearLayout.addView(dividerCell2, LayoutHelper.createLinear(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 32, 0, 32, 0));

        offerDiffAmountView = new TextView(context);
        offerDiffAmountView.setLines(1);
        offerDiffAmountView.setMaxLines(1);
        offerDiffAmountView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        offerDiffAmountView.setSingleLine();
        offerDiffAmountView.setTextColor(Theme.getColor(Theme.key_dialogTextBlue));
        offerDiffAmountView.setTextSize(14);

        //payment account and QR code are shown only for destination
        accountSelectCell = new AccountSelectCell(context, false);
        if(to.equalsIgnoreCase("destination")) {
            linearLayout.addView(accountSelectCell, LayoutHelper.createLinear(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 24, 0.0f, 0.0f, 0.0f));
        }

        if(to.equalsIgnoreCase("destination")) {
            //QR LAYOUT
            imageView = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Measures a square from the width alone: a 540 px wide spec gives 540 by 540,
                    // whatever height the parent offers.
                    int size = MeasureSpec.getSize(widthMeasureSpec);
                    super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
                }
            };
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Outline clipping needs API 21; on older versions the image keeps square corners.
            if (Build.VERSION.SDK_INT >= 21) {
                imageView.setOutlineProvider(new ViewOutlineProvider() {
                    @TargetApi(21)
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Uses the measured size so that the 12 dp rounded corners follow the
                        // square the view settled on.
                        outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), AndroidUtilities.dp(12));
                    }
                });
                imageView.setClipToOutline(true);
            }

            LinearLayout linearLayout3 = new LinearLayout(context);
            linearLayout3.setOrientation(LinearLayout.VERTICAL);
            linearLayout3.setPadding(0, AndroidUtilities.dp(16), 0, 0);
            FrameLayout frameLayout1 = new FrameLayout(context) {
                float lastX;
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // Measures once, then scales imageSize by the image's measured height over
                    // 768; only when that differs from the value kept from the last pass is it
                    // stored and a second measure run. For example, imageSize 384 and height 540
                    // give 270.
                    float y = imageSize / 768.0f * imageView.getMeasuredHeight();
                    if (lastX != y) {
                        lastX = y;
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            };
            frameLayout1.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            // Fixed 180 by 180 frame, so the square measure of the image receives a 180-wide spec.
            linearLayout3.addView(frameLayout1, LayoutHelper.createLinear(180, 180, Gravity.CENTER_HORIZONTAL, 30, 20, 30, 40));
            linearLayout.addView(linearLayout3, LayoutHelper.createLinear(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 1, 32, 0, 32, 0));
        }

        //show close button
        FrameLayout frame = new FrameLayout(context);
        // Replaced by the listener set below; both only finish the fragment.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });
        frame.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(4), Theme.getColor(Theme.key_passport_authorizeBackground)));
        // The bottom margin is the action bar's current height plus 20.
        linearLayout.addView(frame, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.CENTER_HORIZONTAL, 18, 0, 18, actionBar.getHeight() + 20));

        TextView ownText = new TextView(context);
        ownText.setTextColor(Theme.getColor(Theme.key_passport_authorizeText));
        ownText.setText("CLOSE".toUpperCase());
        ownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ownText.setGravity(Gravity.CENTER);
        ownText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        frame.addView(ownText, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER, 24, 0, 24, 0));

        // This is the listener the frame keeps, since a view holds one click listener.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishFragment();
            }
        });

        ((FrameLayout) fragmentView).addView(scrollView);
        // The request starts once the views and the dialog exist, which its callbacks fill and hide.
        loadData();
        return fragmentView;
    }

    /**
     * Copies the reply into the views from createView, so it must run after createView and on the
     * main thread. Currency values go through ShopUtils.formatCurrency, except sub total, which is
     * shown as its raw string, so null prints "null". The total comes from amount, not from the
     * invoice. A null invoice, payment_provider, item or item.picture throws NullPointerException
     * here.
     */
    private void setLoadedSummary(Context context,
                                  OrderModel escrowDetailModel) {

        value.setText(ShopUtils.formatCurrency(escrowDetailModel.invoice.unitPrice));
        subTotal.setText(""+escrowDetailModel.invoice.subTotal);
        escrowStatus.setText(escrowDetailModel.escrow_status_text);
        totalAmountVal.setText(ShopUtils.formatCurrency(escrowDetailModel.amount));
        deliveryFeeVal.setText(ShopUtils.formatCurrency(escrowDetailModel.invoice.deliveryFee));
        taxationVal.setText(ShopUtils.formatCurrency(escrowDetailModel.invoice.taxation));

        // Also runs for source; there the cell exists but is not in the layout, so nothing shows.
        accountSelectCell.setImageAndText(escrowDetailModel.payment_provider.name, escrowDetailModel.payment_provider.image);
        offerCell.setProductSnip(escrowDetailModel.item.title, escrowDetailModel.item.picture.photo, escrowDetailModel.item.price, false);

        if(to.equalsIgnoreCase("destination")) {
            qrCode = ShopEscrowAlertCreator.createQR(context,"tg://escrow?uuid=" + escrowDetailModel.uuid, qrCode);
            imageView.setImageBitmap(qrCode);
        }
    }

    private void showProgress() {
        progressDialog = new AlertDialog(getParentActivity(), 3);
        // Cannot be cancelled, so it stays up until hideProgress dismisses it.
        progressDialog.setCanCancel(false);
        progressDialog.show();
    }

    private void hideProgress() {
        // The null check makes repeated calls harmless once the dialog is gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
