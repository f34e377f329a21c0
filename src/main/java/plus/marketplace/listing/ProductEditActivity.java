/*
 * Abstract fragment for editing a product that was already published: it loads the product by the
 * id in its arguments, shows title, price, description and a sold-out switch in a list, and sends
 * only the changed fields back. The flow is this: onFragmentCreate registers for two notifications
 * and requests the product; didReceivedNotification fills the string fields and rebuilds the rows;
 * edits in the cells go through the on*Set hooks into updatedFied; and the bottom button calls
 * updateProduct. The result of the update comes back through the same notification handler, which
 * stops the button spinner and then either closes the fragment or shows the error.
 */
package plus.marketplace.listing;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.AboutLinkCell;
import org.telegram.ui.Cells.PollEditTextCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.ContextProgressView;
import org.telegram.ui.Components.EmptyTextProgressView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.helpers.LogManager;
import plus.marketplace.HuluMarketPollEditTextCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.listing.cells.TitleHeaderCell;
import plus.marketplace.listing.comp.InputImageLayout;
import plus.marketplace.listing.comp.NumberTextWatcher;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

public abstract class ProductEditActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Current editor values. They are seeded from the loaded product and then kept in step with
     * the title and description watchers and with onPriceSet.
     */
    private String titleString, descrString, priceString, category;

    /**
     * soldOut is the inverse of the product's "instock" flag. productLoaded controls whether
     * updateRow lays out any rows at all.
     */
    private boolean productLoaded, soldOut;

    /**
     * Holds only the fields the user has touched, keyed by the names the update call receives
     * ("title", "price", "description", "instock"). An empty map means there is nothing to save.
     */
    private Map updatedFied = new HashMap<>();
    private EmptyTextProgressView emptyTextProgressView;

    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private ListAdapter listAdapter;
    private AnimatorSet doneItemAnimation;

    private FrameLayout bottomLayout;
    private TextView acceptTextView;

    private NumberTextWatcher numberTextWatcher;
    private TextWatcher descWatcher;
    private TextWatcher titleWatcher;

    /**
     * The raw map from the last successful productFullLoaded reply for this fragment's classGuid.
     */
    private HashMap productFull = new HashMap<>();
    private int product_id;
    /**
     * Set while an update request is in flight, so that repeated taps on the save button do not
     * send it twice. It is cleared when didProductUpdatedV2 arrives.
     */
    private boolean updatingProduct;
    private ContextProgressView progressViewButton;

    private int rowCount;

    private int paddingRow;

    private int titleHeaderRow;
    private int titleRow;
    private int titleSecRow;

    private int priceHeaderRow;
    private int priceRow;
    private int priceSecRow;

    private int descHeaderRow;
    private int descRow;
    private int descSecRow;

    private int soldOutRow;
    private int soldOutSecRow;
    private int soldOutDescRow;

    public ProductEditActivity(Bundle args) {
        super(args);
    }

    /**
     * Assigns consecutive adapter positions to the rows and sets rowCount. Before the product
     * loads, rowCount stays 0, so the list is empty and the progress view shows. Once loaded, the
     * rows are title header 0, title 1, price header 2, price 3, description header 4, description
     * 5, sold-out shadow 6, sold-out switch 7, sold-out note 8 and padding 9, which gives a count
     * of 10. The title, price and description shadow rows are set to -1, which no adapter position
     * ever matches.
     */
    private void updateRow() {

        rowCount = 0;
        titleSecRow = -1;

        if (productLoaded) {
            titleHeaderRow = rowCount++;
            titleRow = rowCount++;
            priceSecRow = -1;

            priceHeaderRow = rowCount++;
            priceRow = rowCount++;

            descSecRow = -1;
            descHeaderRow = rowCount++;
            descRow = rowCount++;

            soldOutSecRow = rowCount++;
            soldOutRow = rowCount++;
            soldOutDescRow = rowCount++;

            paddingRow = rowCount++;
        }
        // The adapter is null when this runs from the load reply before createView, so it only
        // notifies the adapter if one exists.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

        // The update reply is not filtered by classGuid. args[0] is the success flag, and on
        // failure args[1] carries the APIError. The save button goes back to its text state in
        // both cases.
        if (id == NotificationCenter.didProductUpdatedV2) {
            boolean success = (boolean) args[0];
            updatingProduct = false;
            showEditDoneProgress(true, false);
            if (success) {
                AlertsCreator.showSimpleToast(this, "Product Updated!").show();
                finishFragment();
            } else {
                APIError error = (APIError) args[1];
                // The empty view only shows when the list has no rows, so the error text there is
                // visible only if the product never loaded. The alert below shows in either case.
                if (emptyTextProgressView != null) {
                    emptyTextProgressView.setText(error.message);
                    emptyTextProgressView.setTopImage(R.drawable.stickers_empty);
                    emptyTextProgressView.showTextView();
                }
                AlertsCreator.createSimpleAlert(getParentActivity(), error.message).show();
            }
        }
        // The load reply is handled only when args[2] equals this fragment's classGuid, so replies
        // meant for other screens are ignored. args[1] is the product map.
        if (id == NotificationCenter.productFullLoaded) {
            boolean success = (boolean) args[0];
            int guid = (int) args[2];
            if (guid == classGuid) {
                if (success) {

                    productFull = (HashMap) args[1];

                    // "instock" is inverted: instock true becomes soldOut false. A missing or
                    // non-Boolean value leaves soldOut unchanged.
                    Object soldOut = productFull.get("instock");
                    if (soldOut instanceof Boolean)
                        this.soldOut = !((boolean) soldOut);

                    Object title = productFull.get("title");
                    if (title instanceof String)
                        titleString = (String) title;

                    Object desc = productFull.get("description");
                    LogManager.d("obect for descsrip " + desc);
                    // The description and price are turned into strings by concatenation, so a
                    // numeric price of 12.5 becomes "12.5". A missing key keeps the previous
                    // value.
                    if (desc != null) descrString = desc + "";

                    Object price = productFull.get("price");
                    if (price != null)
                        priceString = (price + "");

                    Object cat = productFull.get("product_type");
                    // The product type is cast straight to String when present.
                    if (cat != null)
                        category = (String) cat;

                    productLoaded = true;
                    updateRow();
                }
            }
        }
    }


    @Override
    public boolean onFragmentCreate() {
        // Returning false here, before any observer is registered, leaves nothing that
        // onFragmentDestroy would need to remove. A missing "product_id" key reads as 0.
        if (getArguments() == null) return false;
        product_id = getArguments().getInt("product_id");
        // Both observers are added before the load request, so that the productFullLoaded reply
        // cannot arrive unobserved.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.productFullLoaded);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didProductUpdatedV2);
        ShopDataController.getInstance(currentAccount).loadProductPublic(product_id, "", classGuid);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.productFullLoaded);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didProductUpdatedV2);
        super.onFragmentDestroy();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle("Edit Product");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout;
        FrameLayout frameLayout2 = frameLayout = new FrameLayout(context);
        fragmentView = frameLayout2;
        frameLayout2.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        // Sets up the rows before the adapter exists. If the product already loaded, the adapter
        // created below starts with the full count.
        updateRow();

        listView = new RecyclerListView(context) {
            int lastH = 0;
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, heightSpec);
                // Rebind the rows whenever the available height changes
                if(lastH != getMeasuredHeight()) {
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                    lastH = getMeasuredHeight();
                }
            }

            @Override
            protected boolean canHighlightChildAt(View child, float x, float y) {
                // AboutLinkCell children never get the touch highlight.
                return !(child instanceof AboutLinkCell);
            }
        };
        listView.setAdapter(listAdapter = new ListAdapter(context));

        listView.setItemAnimator(null);
        // Added items start only after removals finish, by using the remove duration as the add
        // delay.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
            @Override
            protected long getAddAnimationDelay(long removeDuration, long moveDuration, long changeDuration) {
                return removeDuration;
            }
        };
        listView.setItemAnimator(itemAnimator);

        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerListView.Holder holder = (RecyclerListView.Holder) parent.getChildViewHolder(view);
                if (holder != null) {
                    int position = holder.getAdapterPosition();
                    // The sold-out shadow and its explanation note span the full width. Every
                    // other row is inset by 16dp on each side and 4dp above and below.
                    if (position == soldOutSecRow || position == soldOutDescRow) {
                        return;
                    }
                    outRect.left = AndroidUtilities.dp(16);
                    outRect.right = AndroidUtilities.dp(16);
                    outRect.bottom = AndroidUtilities.dp(4);
                    outRect.top = AndroidUtilities.dp(4);
                }
            }
        });

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the sold-out row is enabled (see isEnabled). A tap flips soldOut and
                // records "instock" as its inverse. For example, a product loaded with instock
                // true shows unchecked, and one tap stores instock=false.
                if (position == soldOutRow) {
                    if (view instanceof TextCheckCell) {
                        TextCheckCell checkCell = (TextCheckCell) view;
                        soldOut = !soldOut;
                        checkCell.setChecked(soldOut);
                        updatedFied.put("instock", !soldOut);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                return false;
            }
        });

        listView.setAdapter(listAdapter);
        listView.setClipToPadding(false);
        // The 80dp bottom padding with clipping off lets the last rows scroll clear of the 48dp
        // save bar and its shadow, which sit on top of the list.
        listView.setPadding(0, 0, 0, AndroidUtilities.dp(80));
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));

        emptyTextProgressView = new EmptyTextProgressView(context);
        // Serves as the list's empty view, so the spinner shows while rowCount is 0, before the
        // product arrives.
        emptyTextProgressView.showProgress();
        listView.setEmptyView(emptyTextProgressView);
        frameLayout.addView(emptyTextProgressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
        bottomLayout = new FrameLayout(context);
        bottomLayout.setBackgroundDrawable(Theme.createSelectorWithBackgroundDrawable(Theme.getColor(Theme.key_passport_authorizeBackground), Theme.getColor(Theme.key_passport_authorizeBackgroundSelected)));
        frameLayout.addView(bottomLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));
        // The whole bottom bar is the save button. showEditDoneProgress disables it while a
        // request runs.
        bottomLayout.setOnClickListener(view ->
                updateProduct());
        acceptTextView = new TextView(context);
        acceptTextView.setTextColor(Theme.getColor(Theme.key_passport_authorizeText));
        acceptTextView.setText("Save Changes".toUpperCase());
        acceptTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        acceptTextView.setGravity(Gravity.CENTER);
        acceptTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        bottomLayout.addView(acceptTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        // Starts invisible and is faded in over the label by showEditDoneProgress.
        progressViewButton = new ContextProgressView(context, 0);
        progressViewButton.setVisibility(View.INVISIBLE);
        bottomLayout.addView(progressViewButton, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        View shadow = new View(context);
        shadow.setBackgroundResource(R.drawable.header_shadow_reverse);
        // A 3dp shadow placed just above the 48dp bar, using a bottom margin of 48.
        frameLayout.addView(shadow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 48));

        return fragmentView;
    }

    /**
     * The checks run in this order: nothing changed, empty title, empty price, request already
     * running. A validation failure vibrates and shakes the offending row and sends nothing. Only
     * after all checks pass is the in-flight flag set, the spinner shown and the changed-field map
     * sent with the product id.
     */
    private void updateProduct() {

        if (updatedFied.isEmpty()) {
            AlertsCreator.showSimpleToast(this, "No Changes").show();
            return;
        }
        if (TextUtils.isEmpty(titleString)) {
            handleValidationFailure(findViewByPos(titleRow));
            return;
        }
        if (TextUtils.isEmpty(priceString)) {
            handleValidationFailure(findViewByPos(priceRow));
            return;
        }

        if (updatingProduct)
            return;
        updatingProduct = true;

        showEditDoneProgress(true, true);
        ShopDataController.getInstance(currentAccount).updateProduct(updatedFied, product_id);

    }

    /**
     * Vibrates for 200 ms. It shakes the given view only when one is passed: findViewByPos returns
     * null for a row that has no bound holder, such as one scrolled out of view, and then only the
     * vibration happens.
     */
    private void handleValidationFailure(View ptr) {

        Vibrator v = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null)
            v.vibrate(200);
        if (ptr != null) {
            AndroidUtilities.shakeView(ptr);

        }
    }

    @Override
    public boolean canBeginSlide() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows on return, so the sold-out switch and the headers reflect the current
        // state.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
    }


    /**
     * set is the formatted text kept for validation. unformatted is parsed into a Double and
     * stored under "price". The price watcher passes numericValue + "", so 12.5 arrives as "12.5"
     * and is stored as 12.5.
     */
    protected void onPriceSet(String set, String unformatted) {
        priceString = set;
        Double price = Double.parseDouble(unformatted);
        updatedFied.put("price", price);
    }

    /**
     * The title and description hooks only record the new text as a pending change. The string
     * fields are updated by the watchers before these are called.
     */
    protected void onTitleSet(String set) {
        updatedFied.put("title", set);
    }

    protected void onDescSet(String set) {
        updatedFied.put("description", set);
    }

    /**
     * Builds the rows from the positions that updateRow assigned. Each position maps to a view
     * type in getItemViewType, and the edit cells are filled with the current strings when they
     * are created, not when they are bound.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public int MAX_TITLE_LENGTH = 500;
        public int MAX_DESCRIPTION_LENGTH = 2000;

        public ListAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            return position == soldOutRow;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int i) {
            // The three headers share type 2. The description row returns 4, which has no case of
            // its own in onCreateViewHolder and so takes the default branch that builds the
            // multi-line description cell.
            if (i == priceHeaderRow || i == titleHeaderRow || i == descHeaderRow) {
                return 2;
            } else if (i == priceRow) {
                return 3;
            } else if (i == descRow) {
                return 4;
            } else if (i == titleRow) {
                return 6;
            } else if (i == paddingRow) {
                return 7;
            } else if (i == soldOutRow) {
                return 9;
            } else if (i == descSecRow || i == priceSecRow || i == titleSecRow || i == soldOutSecRow) {
                return 10;
            } else if (i == soldOutDescRow) {
                return 5;
            }
            return super.getItemViewType(i);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            switch (holder.getItemViewType()) {

            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView .ViewHolder holder) {
            switch (holder.getItemViewType()) {

            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {

                case 1:
                    view = new InputImageLayout(context) {

                        @Override
                        protected void openImage(int pos) {

                        }

                        @Override
                        protected void replaceImage(int pos) {

                        }
                    };
                    break;
                case 2:
                    view = new TitleHeaderCell(context);
                    break;
                // Price cell: starts from priceString and accepts decimal numbers only. A single
                // NumberTextWatcher is created on first use and kept in a field, so it is tied to
                // the text view of the first price cell built.
                case 3:

                    view = new HuluMarketPollEditTextCell(context, false, null);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    HuluMarketPollEditTextCell priceEditTextCell = (HuluMarketPollEditTextCell) view;
                    priceEditTextCell.setTextAndHint("", "0.0", false);
                    priceEditTextCell.setText(priceString, false);
                    if (numberTextWatcher == null) {
                        numberTextWatcher = new NumberTextWatcher(priceEditTextCell.getTextView()) {

                            @Override
                            protected void onItemSet(String set, double numericValue) {
                                onPriceSet(set, numericValue + "");
                            }
                        };
                    }
                    priceEditTextCell.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    priceEditTextCell.getTextView().addTextChangedListener(numberTextWatcher);
                    priceEditTextCell.setShowNextButton(true);
                    priceEditTextCell.getTextView().setImeOptions(priceEditTextCell.getTextView().getImeOptions() | EditorInfo.IME_ACTION_NEXT);
                    // The IME "next" action moves focus to the title row's field, but only if that
                    // row is bound and its view is a PollEditTextCell. It consumes the action
                    // either way.
                    priceEditTextCell.getTextView().setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            View ep = findViewByPos(titleRow);
                            if (ep instanceof PollEditTextCell && ep.isFocusable())
                                ((PollEditTextCell) ep).getTextView().requestFocus();
                            return true;
                        }
                        return false;
                    });
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundGray)));
                    break;
                default:

                    // Description cell with a minimum height of 200dp. The field is left as the
                    // hint unless descrString has text.
                    view = new HuluMarketPollEditTextCell(context, false, null, AndroidUtilities.dp(200));
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundGray)));

                    HuluMarketPollEditTextCell textCell = (HuluMarketPollEditTextCell) view;
                    // The watcher is created once and reused, so its tag check reads the cell that
                    // existed when it was first built. While that cell carries a non-null tag,
                    // edits are not copied into descrString.
                    if (descWatcher == null) {
                        descWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                if (textCell.getTag() != null) {
                                    return;
                                }
                                // A null sequence is stored as an empty string, so later checks
                                // see "" rather than null.
                                if (charSequence == null) {
                                    descrString = "";
                                } else
                                    descrString = charSequence.toString();
                                listView.findViewHolderForAdapterPosition(descRow);
                                checkDoneButton();
                                onDescSet(descrString);

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        };
                    }
                    textCell.setTextAndHint("", "Description fpr the product", false);
                    if (!ShopUtils.isEmpty(descrString))
                        textCell.setText(descrString, false);
                    textCell.getTextView().addTextChangedListener(descWatcher);
                    textCell.getTextView().setGravity(Gravity.TOP | Gravity.LEFT);
                    break;
                case 5:
                    view = new TextInfoPrivacyCell(context);
                    break;
                case 6:
                    // Title cell: single-line text input seeded from titleString. Its cached
                    // watcher works the same way as the description one, and it also refreshes the
                    // bound title row through setTextLeft.
                    view = new HuluMarketPollEditTextCell(context, true, null);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundGray)));
                    HuluMarketPollEditTextCell titleEditTextCell = (HuluMarketPollEditTextCell) view;
                    if (titleWatcher == null) {
                        titleWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                if (titleEditTextCell.getTag() != null) {
                                    return;
                                }
                                if (charSequence == null) {
                                    titleString = "";
                                } else
                                    titleString = charSequence.toString();
                                RecyclerListView.ViewHolder holder = listView.findViewHolderForAdapterPosition(titleRow);
                                if (holder != null) {
                                    setTextLeft(holder.itemView, titleRow);
                                }
                                checkDoneButton();
                                onTitleSet(titleString);
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        };
                    }
                    titleEditTextCell.getTextView().setInputType(InputType.TYPE_CLASS_TEXT);
                    titleEditTextCell.setTextAndHint("", "Title fpr the product", false);
                    titleEditTextCell.setText(titleString, false);
                    titleEditTextCell.getTextView().addTextChangedListener(titleWatcher);
                    titleEditTextCell.setShowNextButton(true);
                    titleEditTextCell.getTextView().setImeOptions(titleEditTextCell.getTextView().getImeOptions() | EditorInfo.IME_ACTION_NEXT);
                    // The "next" action moves focus on to the description field when that row is
                    // bound.
                    titleEditTextCell.getTextView().setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            View ep = findViewByPos(descRow);
                            if (ep instanceof PollEditTextCell && ep.isFocusable())
                                ((PollEditTextCell) ep).getTextView().requestFocus();
                            return true;
                        }
                        return false;
                    });
                    break;
                case 7:
                    // The padding row always measures 20dp tall at the full given width.
                    view = new View(context) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(20));
                        }
                    };
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 9:
                    view = new TextCheckCell(context);
                    break;
                case 10:
                    view = new ShadowSectionCell(context);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    break;
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // Only the headers, the sold-out note, the switch and the shadows are bound here. The
            // edit cells keep whatever text they already hold.
            switch (holder.getItemViewType()) {

                case 2:
                    TitleHeaderCell titleHeaderCell = (TitleHeaderCell) holder.itemView;

                    if (i == descHeaderRow) {
                        titleHeaderCell.setTitle("Description");
                    } else if (i == priceHeaderRow) {
                        titleHeaderCell.setTitle("Price");

                    } else if (i == titleHeaderRow) {
                        titleHeaderCell.setTitle("Title");
                    }
                    break;
                case 5:
                    TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                    cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));

                    if (i == soldOutDescRow) {
                        cell.setText("Mark the product as soldout if the product is not available in stock.");
                    }
                    break;

                case 9:
                    TextCheckCell checkCell = (TextCheckCell) holder.itemView;
                    // Reads soldOut on every bind, so a rebind after a tap or a load shows the
                    // current state.
                    checkCell.setTextAndCheck("Sold Out", soldOut, false);
                    break;
                case 10:
                    ShadowSectionCell sectionCell = (ShadowSectionCell) holder.itemView;
                    if (i == soldOutSecRow) {
                        sectionCell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    }

                    break;
            }
        }

        private void setTextLeft(View cell, int position) {

        }
    }

    /**
     * Returns null when the row has no view holder, for example when it is off screen or not yet
     * laid out.
     */
    public View findViewByPos(int row) {
        RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(row);
        return holder != null ? holder.itemView : null;
    }

    private void checkDoneButton() {
    }

    /**
     * Cross-fades the save label and the progress spinner over 150 ms. With show true, the label
     * shrinks to 0.1 scale and fades out while the spinner grows to full, and the bar is disabled.
     * With show false, the reverse happens and the bar is enabled again. Only the view being faded
     * out is hidden, when the animation ends.
     */
    private void showEditDoneProgress(boolean animateDone, boolean show) {
        // Cancelling first runs the old set's cancel callback, which clears the field. That old
        // set's end callback then sees a null field and leaves visibility alone, so a superseded
        // animation never hides a view.
        if (doneItemAnimation != null) {
            doneItemAnimation.cancel();
        }

        // Nothing is animated if createView has not run yet, because the label does not exist
        // then.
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
                        ObjectAnimator.ofFloat(progressViewButton, View.ALPHA, 1.0f)
                );
            } else {
                acceptTextView.setVisibility(View.VISIBLE);
                bottomLayout.setEnabled(true);
                doneItemAnimation.playTogether(
                        ObjectAnimator.ofFloat(progressViewButton, View.SCALE_X, 0.1f),
                        ObjectAnimator.ofFloat(progressViewButton, View.SCALE_Y, 0.1f),
                        ObjectAnimator.ofFloat(progressViewButton, View.ALPHA, 0.0f),
                        ObjectAnimator.ofFloat(acceptTextView, View.SCALE_X, 1.0f),
                        ObjectAnimator.ofFloat(acceptTextView, View.SCALE_Y, 1.0f),
                        ObjectAnimator.ofFloat(acceptTextView, View.ALPHA, 1.0f)
                );
            }
            final boolean finalShow = show;
            doneItemAnimation.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The identity check makes sure that only the animation still current can hide
                    // the outgoing view.
                    if (doneItemAnimation != null && doneItemAnimation.equals(animation)) {
                        if (!finalShow) {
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

}
