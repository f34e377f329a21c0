/*
 * A scrolling form for entering a product listing, built as a RecyclerListView with ten fixed
 * rows: image header, image picker, image count text, price header and input, title header and
 * input, description header and input, and a bottom spacer. Title and description text is copied
 * into fields on every edit, so that recycled cells can be refilled when they are attached again.
 * Price text goes through a NumberTextWatcher instead. Edits are passed to abstract hooks that a
 * subclass implements, and image taps go to openImage. imageLayout is assigned only when the
 * adapter creates the image row, so getImageInputs, getImageUploadRemaining and getDescText need
 * that row to have been created first.
 */
package plus.marketplace.listing.comp;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.HuluMarketPollEditTextCell;
import plus.marketplace.component.ProductImageLayout;
import plus.marketplace.listing.cells.TitleHeaderCell;

/**
 * Subclasses implement openImage, onPriceSet, onTitleSet and onDescSet to receive taps and edits.
 * Row positions are fixed when the view is constructed.
 */
public abstract class ImageTitlePriceLayout extends FrameLayout {
    // Maximum number of product images.
    private static final int MAX_IMAGE = 10;

    /**
     * Keeps the rows in a single vertical column.
     */
    private LinearLayoutManager layoutManager;
    private ListAdapter listAdapter;
    private RecyclerListView listView;
    /**
     * Assigned in ListAdapter.onCreateViewHolder for view type 1, and replaced if that row's view
     * is ever created again.
     */
    private InputImageLayout imageLayout;

    /**
     * Row positions set once by updateRow. These are public so callers can pass them to
     * findViewByPos.
     */
    public int imageInputRow, priceInputRow, titleInputRow;
    private int descInputRow;

    private int imageDescRow;
    private int titleHeaderRow;
    private int priceHeaderRow;
    private int descHeaderRow;
    private int imageHeaderRow;
    private int paddingRow;

    /**
     * Last title text typed by the user, or "" after clear. It is null before any edit, and
     * onViewAttachedToWindow treats null as "".
     */
    private String titleString;
    /**
     * Last description text typed, kept like titleString so a recycled description cell can be
     * refilled.
     */
    private String descrString;
    /**
     * Created lazily for the first price cell and reused for every later price cell.
     */
    private NumberTextWatcher numberTextWatcher;
    /**
     * Created lazily for the first title cell and reused for every later one.
     */
    private TextWatcher titleWatcher;

    private int rowCount;
    /**
     * Fixes positions 0 to 9 in display order. rowCount must be one more than the last index
     * (paddingRow 9, so 10). getItemViewType and the item decoration compare against these fields,
     * so moving a row only needs changes here.
     */
    private void updateRow(){
        imageHeaderRow = 0;
        imageInputRow = 1;
        imageDescRow = 2;

        priceHeaderRow = 3;
        priceInputRow = 4;

        titleHeaderRow = 5;
        titleInputRow = 6;

        descHeaderRow = 7;
        descInputRow = 8;

        rowCount = 10;

        paddingRow = 9;
    }

    /**
     * Returns the row's view only while that adapter position is laid out; for a row scrolled out
     * of the list it returns null, so callers must handle null.
     */
    public View findViewByPos(int pos){
        RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(pos);
        if(viewHolder != null){
            return viewHolder.itemView;
        }
        return null;
    }

    public InputImageLayout getImageLayout(){
        return  imageLayout;
    }

    /**
     * Edit rows that are not attached are not reached by findViewByPos. Their text comes back from
     * titleString and descrString when they are attached again, and clear resets those fields to
     * empty. The full notify afterwards rebinds the header and image count rows.
     */
    public void clear(){
        titleString = "";
        descrString = "";
        // The null check covers the case where the image row has never been created and
        // imageLayout is still unset.
        if(imageLayout != null){
            imageLayout.setImageInputs(new ArrayList<>());
        }

        // Only rows that are currently laid out can be cleared directly; the rest pick up the
        // emptied fields when they are attached.
        View priceView = findViewByPos(priceInputRow);
        if(priceView instanceof HuluMarketPollEditTextCell){
            ((HuluMarketPollEditTextCell) priceView).setText("", false);
        }


        View titleView = findViewByPos(titleInputRow);
        if(titleView instanceof HuluMarketPollEditTextCell){
            ((HuluMarketPollEditTextCell) titleView).setText("", false);
        }


        View descView = findViewByPos(descInputRow);
        if(descView instanceof HuluMarketPollEditTextCell){
            ((HuluMarketPollEditTextCell) descView).setText("", false);
        }

        if(listAdapter != null){
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Scans in order and returns on the first input with a non-empty fileLocation. Null entries
     * and inputs with null or empty locations are skipped, and an empty list gives false. It calls
     * getImageInputs, so imageLayout must already exist.
     */
    public boolean hasAtListOneUploadedImage(){
        ArrayList<ProductImageLayout.ImageInput> inputs = getImageInputs();
        for (int i = 0; i < inputs.size(); i++) {
            ProductImageLayout.ImageInput imageInput = inputs.get(i);
            if(imageInput != null && imageInput.fileLocation != null && !imageInput.fileLocation.isEmpty()){
                return true;
            }
        }
        return false;
    }

    public ArrayList<ProductImageLayout.ImageInput> getImageInputs(){
        return imageLayout.getImageInputs();
    }

    /**
     * With 3 images set this gives 10 - 3 = 7; if more than 10 were ever set, Math.max clamps the
     * result to 0 instead of going negative.
     */
    public int getImageUploadRemaining(){
        int unSetImages = Math.max(0, MAX_IMAGE - imageLayout.getSetImageCount());
        return unSetImages;
    }


    /**
     * The picked images are added after those already set (the picker's limit is what is left),
     * each with its index as pos and mediaInfo.path as its fileLocation. Only the image count row
     * is refreshed. The image row itself relies on imageLayout drawing the new inputs.
     */
    public void setImageInputs(ArrayList<SendMessagesHelper.SendingMediaInfo> inputs){
        // Starts from a copy of the current inputs so new images are appended. For example, with 2
        // existing inputs and 3 picked, the new inputs get pos 2, 3 and 4.
        ArrayList<ProductImageLayout.ImageInput> properImageInput = new ArrayList<>(getImageInputs());
        for (int i = 0; i < inputs.size(); i++) {
            SendMessagesHelper.SendingMediaInfo mediaInfo = inputs.get(i);
            ProductImageLayout.ImageInput imageInput = new ProductImageLayout.ImageInput();
            imageInput.fileLocation = mediaInfo.path;
            imageInput.pos = properImageInput.size();
            properImageInput.add(imageInput);
        }

        imageLayout.setImageInputs(properImageInput);
        if(listAdapter != null){
            // Rebinding imageDescRow makes onBindViewHolder call getDescText again, so the "left"
            // count follows the new total.
            listAdapter.notifyItemChanged(imageDescRow);
        }
    }
    public ImageTitlePriceLayout(Context context){
        super(context);
        // Must run before the adapter exists, because getItemViewType, getItemCount and the
        // decoration all read the row fields.
        updateRow();
        listView = new RecyclerListView(context){
            @Override
            protected void requestChildOnScreen(View child, View focused) {
                // Only edit-text cells may scroll the list to bring a focused child on screen;
                // focus requests from any other row are ignored.
                if (!(child instanceof HuluMarketPollEditTextCell)) {
                    return;
                }
                super.requestChildOnScreen(child, focused);
            }

            @Override
            public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
                // Extends the requested rectangle 100dp downward, so a focused field is scrolled
                // up with room below it rather than sitting flush at the list's edge.
                rectangle.bottom += AndroidUtilities.dp(100);
                return super.requestChildRectangleOnScreen(child, rectangle, immediate);
            }
        };

        listView.setVerticalScrollBarEnabled(false);
        ((DefaultItemAnimator) listView.getItemAnimator()).setDelayAnimations(false);

        listAdapter = new ListAdapter(context);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // Every row gets 4dp above and below it. All rows except the image count text and the
        // bottom spacer also get a 16dp inset on the left and right.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // This can be NO_POSITION for a view being removed; that matches no row, so such a
                // view gets the side insets.
                int childPostion = parent.getChildAdapterPosition(view);
                outRect.bottom = AndroidUtilities.dp(4);
                outRect.top = AndroidUtilities.dp(4);
                if (childPostion == imageDescRow || childPostion == paddingRow) {
                    outRect.bottom = AndroidUtilities.dp(4);
                    outRect.top = AndroidUtilities.dp(4);
                }else{
                    outRect.right = AndroidUtilities.dp(16);
                    outRect.left = AndroidUtilities.dp(16);
                }
            }
        });
        listView.setAdapter(listAdapter);
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }


    /**
     * Maps the fixed row positions to view types, builds the cells, and refills or unfocuses the
     * edit cells as they are attached and detached.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter{
        private Context context;

        public int MAX_TITLE_LENGTH = 500;
        public int MAX_DESCRIPTION_LENGTH = 2000;

        public ListAdapter(Context context){
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // No row is selectable through the list itself; the edit cells take input through
            // their own text views.
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Types: 1 image picker, 2 any header, 3 price, 4 description, 5 image count text, 6
            // title, 7 bottom spacer. Type 4 has no case in onCreateViewHolder and is built by its
            // default branch.
            if(position == imageInputRow){
                return 1;
            }else if(position == priceHeaderRow || position == titleHeaderRow || position == descHeaderRow || position == imageHeaderRow){
                return 2;
            }else if(position == priceInputRow){
                return 3;
            }else if(position == descInputRow){
                return 4;
            }else if(position == imageDescRow){
                return 5;
            }else if (position == titleInputRow){
                return 6;
            }else if(position == paddingRow){
                return  7;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Refills a freshly attached title or description cell from the stored string. The tag
            // is set to 1 around setTextAndHint so that the cell's watcher returns early, and the
            // restore is not reported again through onDescSet or onTitleSet. The tag is then
            // cleared so that real typing is reported.
            int type = holder.getItemViewType();
            if (type == 4) {
                HuluMarketPollEditTextCell descPollCell = (HuluMarketPollEditTextCell) holder.itemView;
                descPollCell.setTag(1);
                String text = descrString != null ? descrString : "";
                // The hint set here replaces the one given when the cell was created.
                descPollCell.setTextAndHint(text, "Add product description", false);
                descPollCell.setTag(null);
                setTextLeft(holder.itemView, holder.getAdapterPosition());
            }else if(type == 6){
                HuluMarketPollEditTextCell titleEditTextCell = (HuluMarketPollEditTextCell) holder.itemView;
                titleEditTextCell.setTag(1);
                String text = titleString != null ? titleString : "";
                titleEditTextCell.setTextAndHint(text, "Add Title", false);
                titleEditTextCell.setTag(null);
                setTextLeft(holder.itemView, holder.getAdapterPosition());
            }
        }

        private void setTextLeft(View cell, int position) {
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            // When an edit row that holds focus scrolls away, focus is dropped and the keyboard
            // hidden, so the keyboard does not stay up for a field that is no longer shown.
            int type = holder.getItemViewType();
            if (type == 6 || type == 4) {
                HuluMarketPollEditTextCell descPollCell = (HuluMarketPollEditTextCell) holder.itemView;
                TextView editText = descPollCell.getTextView();
                if (editText.isFocused()) {
                    editText.clearFocus();
                    AndroidUtilities.hideKeyboard(editText);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType){
                case 1:
                    // This is the only place imageLayout is set. Image taps are forwarded to the
                    // outer class's abstract openImage.
                    imageLayout = new InputImageLayout(context){
                        @Override
                        protected void openImage(int pos) {
                            ImageTitlePriceLayout.this.openImage(pos);
                        }

                        @Override
                        protected void replaceImage(int pos) {

                        }
                    };
                    view = imageLayout;
                    break;
                case 2:
                    view = new TitleHeaderCell(context);
                    break;
                default:
                    // Reached for type 4, the description, and for any type not listed. The
                    // watcher below stores descrString on each change and calls onDescSet unless
                    // the tag marks a programmatic restore.
                    HuluMarketPollEditTextCell descPollCell = new HuluMarketPollEditTextCell(context, false, null, AndroidUtilities.dp(200));
                    view = descPollCell;
                    descPollCell.addTextWatcher(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // A non-null tag means onViewAttachedToWindow is restoring text, so
                            // the change is not stored or reported.
                            if (descPollCell.getTag() != null) {
                                return;
                            }
                            if(s == null){
                                descrString = "";
                            }else{
                                descrString = s.toString();
                            }

                            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(descInputRow);
                            if (holder != null) {
                                setTextLeft(holder.itemView, descInputRow);
                            }
                            onDescSet(descrString);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    view.setBackground(Theme.createEditTextDrawable(context, true));
                    descPollCell.setTextAndHint("", "Add details about the product", false);
                    descPollCell.getTextView().setGravity(Gravity.TOP | Gravity.LEFT);

                    // This rounded gray 8dp drawable is the background that remains. The fixed
                    // layout height of 300dp is set after it.
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundGray)));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(300)));
                    break;
                case 3:
                    HuluMarketPollEditTextCell pollEditTextCell = new HuluMarketPollEditTextCell(context, false, null);
                    view = pollEditTextCell;
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    pollEditTextCell.setTextAndHint("", "0.0", false);

                    // onItemSet hands the raw text and the parsed double to onPriceSet. The double
                    // is turned into a string by concatenation, so 12.5 becomes "12.5" and 12
                    // becomes "12.0".
                    if (numberTextWatcher == null) {
                        numberTextWatcher = new NumberTextWatcher(pollEditTextCell.getTextView()) {
                            @Override
                            protected void onItemSet(String s, double value) {
                                onPriceSet(s, value + "");
                            }
                        };
                    }
                    // Restricts the keyboard to digits with an optional decimal point.
                    pollEditTextCell.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    pollEditTextCell.getTextView().addTextChangedListener(numberTextWatcher);

                    pollEditTextCell.setShowNextButton(true);
                    pollEditTextCell.getTextView().setImeOptions(pollEditTextCell.getTextView().getImeOptions() | EditorInfo.IME_ACTION_NEXT);
                    // Next moves focus to the title field if its row is laid out and focusable. It
                    // returns true either way, so the action is consumed even when the title row
                    // is off screen.
                    pollEditTextCell.getTextView().setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            View titleView = findViewByPos(titleInputRow);
                            if (titleView instanceof HuluMarketPollEditTextCell) {
                                if (titleView.isFocusable()) {
                                    HuluMarketPollEditTextCell pollCell = (HuluMarketPollEditTextCell) titleView;
                                    pollCell.getTextView().requestFocus();
                                }
                            }
                            return true;
                        }
                        return false;
                    });
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundGray)));
                    break;
                case 5:
                    view = new TextInfoPrivacyCell(context);
                    break;
                case 7:
                    // A fixed 100dp, full-width spacer at the end, which leaves scroll room below
                    // the description field.
                    view = new View(context){
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(100));
                        }
                    };
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 6:
                    HuluMarketPollEditTextCell titleEditTextCell = new HuluMarketPollEditTextCell(context, true, null);
                    view = titleEditTextCell;
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundGray)));

                    if (titleWatcher == null) {
                        titleWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Same guard as for the description: a non-null tag means a
                                // restore is in progress, so nothing is stored or reported.
                                if (titleEditTextCell.getTag() != null) {
                                    return;
                                }
                                if(s == null){
                                    titleString = "";
                                }else{
                                    titleString = s.toString();
                                }

                                RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(titleInputRow);
                                if (holder != null) {
                                    setTextLeft(holder.itemView, titleInputRow);
                                }
                                // Runs before onTitleSet on every change that the user types.
                                checkDoneButton();
                                onTitleSet(titleString);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        };
                    }
                    titleEditTextCell.getTextView().setInputType(InputType.TYPE_CLASS_TEXT);
                    titleEditTextCell.setTextAndHint("", "Add name for  the product", false);
                    titleEditTextCell.getTextView().addTextChangedListener(titleWatcher);
                    titleEditTextCell.setShowNextButton(true);
                    titleEditTextCell.getTextView().setImeOptions(titleEditTextCell.getTextView().getImeOptions() | EditorInfo.IME_ACTION_NEXT);


                    // Next moves focus to the description field when its row is laid out and
                    // focusable, and always consumes the action.
                    titleEditTextCell.getTextView().setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            View descView = findViewByPos(descInputRow);
                            if (descView instanceof HuluMarketPollEditTextCell) {
                                if (descView.isFocusable()) {
                                    HuluMarketPollEditTextCell pollCell = (HuluMarketPollEditTextCell) descView;
                                    pollCell.getTextView().requestFocus();
                                }
                            }
                            return true;
                        }
                        return false;
                    });
                    break;
            }

            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            // Type 5 only appears at imageDescRow. Each bind re-reads getDescText, so calling
            // notifyItemChanged on this row refreshes the count.
            if (type == 5) {
                TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                if (position == imageDescRow) {
                    cell.setTextColor(Theme.getColor(Theme.key_color_green));
                    cell.setText(getDescText());
                }
            } else if (type == 2) {
                // Type 2 is shared by all four headers, so the title is chosen by position.
                TitleHeaderCell cell = (TitleHeaderCell) holder.itemView;
                if (position == descHeaderRow) {
                    cell.setTitle("Description");
                } else if (position == priceHeaderRow) {
                    cell.setTitle("Price in Bir ");
                } else if (position == titleHeaderRow) {
                    cell.setTitle("Title");
                } else if (position == imageHeaderRow) {
                    cell.setTitle("Add Image");
                }
            }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }
    }

    /**
     * Examples: with 0 images set this returns "you can  upload up to 10 ", and with 4 set it
     * returns "6 image left ". It reads imageLayout, so the image row must already have been
     * created.
     */
    public String getDescText(){
        int setImageCount = imageLayout.getSetImageCount();
        if(setImageCount == 0){
           return String.format("you can  upload up to %s ", MAX_IMAGE);
        }else{
            return String.format("%s image left ", MAX_IMAGE - setImageCount);
        }
    }

    /**
     * Receives the index the image picker reports for the tapped image.
     */
    protected  abstract  void openImage(int position);
    /**
     * rawValue is the text as typed; processed is the parsed number turned back into a string, as
     * traced above.
     */
    protected abstract void onPriceSet(String rawValue, String processed);
    /**
     * Called with the full title after every change the user types, and not for text restored on
     * attach.
     */
    protected abstract void onTitleSet(String title);

    /**
     * Called with the full description after every change the user types, with the same restore
     * exclusion as onTitleSet.
     */
    protected abstract void onDescSet(String desc);

    private void checkDoneButton() {
    }
}
