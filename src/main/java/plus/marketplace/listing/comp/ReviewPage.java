/*
 * Presents a product listing's values for review as a vertical list, and lets the user edit the
 * title, price, description and detail values in place. setData stores the value map and image
 * list and turns every key other than title, price and description into a detail item. updateRow
 * then gives each visible section its row positions and sets rowCount. ListAdapter turns positions
 * back into view types by comparing them with those row fields. Dialog and bottom-sheet edits
 * write into the same map or item list, then call updateRow again; setCategory must come before
 * setData because the category is read only when rows are rebuilt.
 */
package plus.marketplace.listing.comp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.AboutLinkCell;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextDetailCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.helpers.LogManager;
import plus.marketplace.component.DetailCell;
import plus.marketplace.component.TagTextLayout;
import plus.marketplace.component.ValueSelectBottomSheet;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.listing.ProductListActivity;
import plus.marketplace.utils.ShopUtils;
import plus.ui.FilterDialogSettingFragment;

/**
 * Each row field holds a list position or -1 when its section is hidden. Only updateRow assigns
 * them; binding, view typing and clicks only compare positions against them, and -1 never equals a
 * real adapter position.
 */
public class ReviewPage extends FrameLayout {
    /**
     * Fixed at position 1, under the image row; clicking it calls the fragment's
     * onBackPressed(false).
     */
    private int imageEditRow = -1;
    private Integer selectedPackage;
    private int imageRow;
    private int titleSecRow = -1;
    private int titleHeaderRow = -1;
    private int titleRow = -1;
    private int priceSecRow = -1;
    private int priceHeaderRow = -1;
    private int priceRow = -1;
    private int editDetailsRow = -1;
    private int detailsHeaderRow = -1;
    private int detailsRow = -1;
    private int descSecRow = -1;
    private int editDescRow = -1;
    private int detailSecRow = -1;
    private int descHeaderRow = -1;

    private int descRow = -1;

    /**
     * The list given to setData, passed as is to the image row on every bind.
     */
    private ArrayList imageInputs = new ArrayList();
    private Drawable editDrwable;
/**
 * Half-open range [detailStartRow, detailEndRow) of per-detail rows; position minus detailStartRow
 * indexes mapItems.
 */
private int detailStartRow = -1;
    private int detailEndRow = -1;

    /**
     * The most recently created image row view; binding of view type 1 refills it.
     */
    private InputImageLayout productImageInputLayout;

    private LinearLayoutManager layoutManager;
    private RecyclerListView listView;
    private ListAdapter listAdapter;
    private int bottomPaddingRow;
    private int rowCount;
    private ProductListActivity baseFragment;
    /**
     * Listing values keyed by field name; "title", "price" and "description" get their own
     * sections and every other key becomes a detail item. setData replaces it by reference, so
     * edits made here are written into the caller's map.
     */
    private Map bodyMap = new HashMap();
    /**
     * One DetailCell.Item per non-special key, in the map's iteration order, replaced one by one
     * as values are picked.
     */
    private ArrayList mapItems = new ArrayList();
    /**
     * Null or "general" hides the details section in updateRow.
     */
    private String category;

    public ReviewPage(Context context, ProductListActivity fragment) {
        super(context);
        baseFragment = fragment;
        // Runs before the adapter exists, so no refresh happens here; with the initial empty map
        // and null category only the two image rows are counted.
        updateRow();
        editDrwable = ContextCompat.getDrawable(getContext(), R.drawable.msg_edit);
        // One tinted edit icon, shared by the title and price cells.
        editDrwable.setColorFilter(Theme.getColor(Theme.key_dialogTextBlack), PorterDuff.Mode.SRC_IN);
        Theme.createProfileResources(context);
       this.listView = new RecyclerListView(context) {
            int lastH;

            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, heightSpec);
                // A change in measured height rebinds every row; on the first measure lastH is 0,
                // so any non-zero height triggers it.
                if (lastH != getMeasuredHeight()) {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                lastH = getMeasuredHeight();
            }

            @Override
            protected boolean canHighlightChildAt(View child, float x, float y) {
                // Description cells never show the press highlight, although the adapter still
                // enables them for their own click handler.
                return !(child instanceof AboutLinkCell);
            }
        };
        this.listAdapter = new ListAdapter(context);
        this.listView.setAdapter(this.listAdapter);
this.listView.setItemAnimator(null);
        // Add animations wait only for the remove duration, so pending moves and changes do not
        // delay them.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
            @Override
            protected long getAddAnimationDelay(long removeDuration, long moveDuration, long changeDuration) {
                return removeDuration;
            }
        };
        this.listView.setItemAnimator(itemAnimator);
        this.listView.setHorizontalScrollBarEnabled(false);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setLayoutManager(layoutManager = new LinearLayoutManager(context));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.listView.addItemDecoration(new androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, androidx.recyclerview.widget.RecyclerView parent, androidx.recyclerview.widget.RecyclerView.State state) {
                // Leaves a 4dp gap on every side of every row.
                outRect.left = AndroidUtilities.dp(4);
                outRect.right = AndroidUtilities.dp(4);
                outRect.bottom = AndroidUtilities.dp(4);
                outRect.top = AndroidUtilities.dp(4);
            }
        });
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Detail rows map to mapItems by offset, e.g. with detailStartRow 3, position 5
                // opens the item at index 2.
                if (position >= detailStartRow && position < detailEndRow) {
                    int itemIndex = position - detailStartRow;
                    DetailCell.Item item = (DetailCell.Item) mapItems.get(itemIndex);
                    if (item != null) {
                        showProductDetailSelectionAlert(item);
                    }
                } else if (position == imageEditRow) {
                    baseFragment.onBackPressed(false);
                } else if (position == editDescRow) {
                    // Type 2 opens the description editor.
                    createQuickProductEditDialog(baseFragment, 2);
                } else if (position == editDetailsRow) {
                    baseFragment.setToFirstPage();
                }
            }
        });
        this.listView.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        this.listView.setAdapter(this.listAdapter);
        this.listView.setClipToPadding(false);


        // With clipToPadding off, the 80dp bottom padding lets the last rows scroll above that
        // strip while rows still draw inside it.
        this.listView.setPadding(0, 0, 0, AndroidUtilities.dp(80));
        addView(listView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));

    }

    /**
     * Every map value must be non-null, since each non-special value is read through toString;
     * entries with null keys are skipped. mapItems is cleared first, so repeated calls do not pile
     * up duplicates.
     */
    public void setData(Map map, ArrayList images) {
        bodyMap = map;
        imageInputs = images;
        mapItems.clear();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            String key = (String) pair.getKey();

            if (key != null) {
                if (!key.equals("price")) {
                    if (!key.equals("title")) {
                        if (!key.equals("description")) {
                            // The key stays raw and the value is unslugged for display.
                            DetailCell.Item item = DetailCell.Item.createItem(key, AndroidUtilities.unslug(pair.getValue().toString()), "");
                            mapItems.add(item);
                        }
                    }
                }
            }
        }
        // Rebuilds the row layout and, once the adapter exists, refreshes the list.
        updateRow();
    }

    public void setCategory(String cat) {
        category = cat;
    }

    public void setSelectedPackage(Integer id) {
        selectedPackage = id;
    }

    /**
     * Worked example with title, price, three detail items, a non-general category and a
     * description: image rows 0 and 1, title 2–3, price 4–5, details 6–8, description 9–12, giving
     * rowCount 13.
     */
    private void updateRow() {
        imageRow = 0;
        rowCount = 2;
        imageEditRow = 1;

        detailSecRow = -1;
        titleSecRow = -1;

        // The title takes a shadow row and then the value row; its header stays hidden. From
        // rowCount 2 this gives titleSecRow 2, titleRow 3 and rowCount 4.
        if (bodyMap.get("title") != null) {
            titleSecRow = rowCount;
            titleHeaderRow = -1;
            rowCount += 2;
            titleRow = rowCount - 1;
        } else {
            titleSecRow = -1;
            titleHeaderRow = -1;
            titleRow = -1;
        }
        // Same two-row layout as the title, so after a title it takes 4 and 5 and rowCount becomes
        // 6.
        if (bodyMap.get("price") != null) {
            priceSecRow = rowCount;
            priceHeaderRow = -1;
            rowCount += 2;
            priceRow = rowCount - 1;
        } else {
            priceSecRow = -1;
            priceHeaderRow = -1;
            priceRow = -1;
        }
        int askListSize = mapItems.size();

        // The details section needs a category other than "general" and at least one item, and
        // takes shadow, header and DetailCell rows, e.g. 6, 7 and 8 with rowCount 9.
        if (category != null && !category.equals("general")) {
            if (askListSize > 0) {
                detailSecRow = rowCount;
                detailsHeaderRow = rowCount + 1;
                rowCount += 3;
                detailsRow = rowCount - 1;
                editDetailsRow = -1;
                // The range [1, -1) holds no position, so detail values appear only inside the
                // single DetailCell row.
                detailStartRow = 1;
                detailEndRow = -1;
            } else {
                editDetailsRow = -1;
                detailSecRow = -1;
                detailsHeaderRow = -1;
                detailsRow = -1;
                detailStartRow = 1;
                detailEndRow = -1;
            }


        } else {
            editDetailsRow = -1;
            detailSecRow = -1;
            detailsHeaderRow = -1;
            detailsRow = -1;
            detailStartRow = 1;
            detailEndRow = -1;
        }

        Object descValue = bodyMap.get("description");

        // The description must be non-null and its string form non-empty. Its four rows are
        // shadow, header, text and edit action, e.g. 9, 10, 11 and 12 with rowCount 13.
        if (descValue != null && !TextUtils.isEmpty(descValue + "")) {
            descSecRow = rowCount;
            descHeaderRow = rowCount + 1;
            descRow = rowCount + 2;
            rowCount += 4;
            editDescRow = rowCount - 1;
        } else {
            descSecRow = -1;
            descHeaderRow = -1;
            descRow = -1;
            editDescRow = -1;
        }
        bottomPaddingRow = -1;
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * An absent key gives ""; a key present with a null value gives "null", because the value is
     * joined to a string.
     */
    public String getValue(String key) {
        return bodyMap.containsKey(key) ? bodyMap.get(key) + "" : "";
    }

    public void showProductDetailSelectionAlert(DetailCell.Item item) {
        // The options come from the fragment's keyToNodeValues list for this key; without such a
        // list nothing is shown.
        ArrayList nodeValues = (ArrayList) baseFragment.keyToNodeValues.get(item.key);
        LogManager.d("node value is null = " + (nodeValues == null) + " item key =" + item.key);
        if (nodeValues == null) return;
        ArrayList<String[]> args = new ArrayList<>();
        for (int i = 0; i < nodeValues.size(); i++) {
            ShopDataSerializer.NodeValue nodeValue = (ShopDataSerializer.NodeValue) nodeValues.get(i);

            if (nodeValue != null) {
                // Each option pairs the raw node value with its unslugged display form; null
                // entries are skipped.
                String[] al = new String[]{nodeValue.node_value, AndroidUtilities.unslug(nodeValue.node_value)};
                LogManager.d("choice item 1" + al[0] + "item  2" + al[1]);
                args.add(al);
            }

        }

        ValueSelectBottomSheet.createShareAlert(baseFragment.getContext(), args, false, new ValueSelectBottomSheet.ProductTagValueDelegate() {
            @Override
            public void didProductTagSelected(ArrayList<TagTextLayout.TagText> payload) {
                // The item is looked up again when the choice arrives, and the choice is dropped
                // if mapItems no longer holds it.
                int pos = mapItems.indexOf(item);
                if (pos != -1) {
                    // Only the first selected tag is used and the payload must not be empty. Its
                    // key is stored in bodyMap and its value is shown, and a new Item replaces the
                    // old one instead of changing it.
                    DetailCell.Item o = new DetailCell.Item();
                    o.key = item.key;
                    o.value = payload.get(0).value;
                    bodyMap.put(item.key, payload.get(0).key);
                    mapItems.set(pos, o);
                    updateRow();
                }
            }
        }).show();
    }


    /**
     * Type 0 edits the title, 1 the price and 2 the description; any other type leaves key and
     * title empty and uses the multi-line layout.
     */
    public void createQuickProductEditDialog(ProductListActivity fragment, int type) {
        if (fragment == null || fragment.getParentActivity() == null) return;
        String title = "", key = "";

        if (type == 0) {
            title = "Title";
            key = "title";
        } else if (type == 1) {
            title = "Price";
            key = "price";
        } else if (type == 2) {
            title = "Description";
            key = "description";
        }

        // A one-element array so the lambdas below can update the working value; it starts from
        // the stored value.
        String[] value = new String[]{getValue(key)};

        Activity parentActivity = fragment.getParentActivity();
        EditTextBoldCursor editText = new EditTextBoldCursor(parentActivity);
        editText.setBackground(null);
        editText.setLineColors(Theme.getColor(Theme.key_dialogInputField), Theme.getColor(Theme.key_dialogInputFieldActivated), Theme.getColor(Theme.key_text_RedBold));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity);
        dialogBuilder.setTitle(String.format("Edit %s", title));

        dialogBuilder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        // The builder's listener does nothing; the real handler is attached to the button after
        // the dialog is shown, so invalid input can keep it open.
        dialogBuilder.setPositiveButton(LocaleController.getString("Update", R.string.Update), (dialog, which) -> {
        });

        // Closes the dialog after a successful save.
        Runnable dismissRunnable = dialogBuilder.getDismissRunnable();

        LinearLayout ll = new LinearLayout(parentActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        dialogBuilder.setView(ll);


        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        editText.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));


        if (key.equals("price")) {
            editText.setMaxLines(1);
            editText.setLines(1);

            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            // Price input is a single-line decimal field; the watcher stores the parsed amount as
            // a double string, e.g. typing 12 leaves "12.0" in value[0].
            NumberTextWatcher numberTextWatcher = new NumberTextWatcher(editText) {

                @Override
                protected void onItemSet(String charSequence, double amount) {
                    value[0] = amount + "";
                }
            };
            editText.addTextChangedListener(numberTextWatcher);


            editText.setSingleLine(true);

            ll.addView(editText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36, Gravity.TOP | Gravity.LEFT, 24, 6, 24, 0));
        } else if (key.equals("title")) {

            editText.setMaxLines(1);
            editText.setLines(1);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);

            editText.setSingleLine(true);
            ll.addView(editText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36, Gravity.TOP | Gravity.LEFT, 24, 6, 24, 0));
        } else {

            // Description input is a 200dp multi-line box with a rounded gray background.
            ll.addView(editText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 200, Gravity.TOP | Gravity.LEFT, 24, 6, 24, 0));
            editText.setSingleLine(false);
            editText.setBackgroundDrawable(null);
            editText.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(10), AndroidUtilities.dp(4), AndroidUtilities.dp(11));
            editText.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundGray)));
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        editText.setGravity(Gravity.LEFT | Gravity.TOP);

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);


        editText.setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        editText.setCursorSize(AndroidUtilities.dp(20));
        editText.setCursorWidth(1.5f);

        // This padding replaces the padding set in the branch above.
        editText.setPadding(0, AndroidUtilities.dp(4), 0, 0);


        // The Done action hides the keyboard, and returning false leaves the editor's default
        // handling in place.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            AndroidUtilities.hideKeyboard(v);
            return false;
        });

        editText.setText(value[0]);
        // The field is prefilled with the current value and the cursor is placed at the end.
        editText.setSelection(editText.length());


        AlertDialog alertDialog = dialogBuilder.create();
        // Focus and keyboard are posted to the UI thread once the dialog is showing.
        alertDialog.setOnShowListener(dialog -> AndroidUtilities.runOnUIThread(() -> {
            editText.requestFocus();
            AndroidUtilities.showKeyboard(editText);
        }));

        fragment.showDialog(alertDialog);

        editText.requestFocus();

        String finalKey = key;
        // The positive button is looked up after the dialog is shown, and its listener replaces
        // the builder's.
        View btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(v -> {

            if (fragment.getParentActivity() == null) {
                return;
            }

            // Empty text is rejected with a 200ms vibration and a shake, and the dialog stays
            // open. For price this checks the raw text, not the watcher's value.
            if (editText.length() == 0) {
                Vibrator v1 = (Vibrator) ApplicationLoader.applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (v1 != null) {
                    v1.vibrate(200);
                }
                AndroidUtilities.shakeView(editText);
                return;
            }


            // the price value is kept up to date by the number watcher
            if (!finalKey.equals("price")) {
                value[0] = editText.getText().toString();
            }

            AndroidUtilities.hideKeyboard(editText);
            // Saving can add or remove whole sections, e.g. a first non-empty description adds
            // four rows through updateRow.
            bodyMap.put(finalKey, value[0]);
            updateRow();
            dismissRunnable.run();

        });

    }

    /**
     * View types: 1 images, 2 title or price, 3 detail list, 4 description text, 5 header, 6
     * shadow section, 7 spacer, 8 action row, 9 single detail row.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;

        }

        @Override
        public int getItemViewType(int position) {
            // The first matching check wins. Fields at -1 never match, and positions with no check
            // of their own, such as detailSecRow, fall through to the shadow section at the end.
            if (position == imageRow) {
                return 1;
            }
            if (position == titleRow || position == priceRow) {
                return 2;
            }
            if (position == descHeaderRow || position == detailsHeaderRow || position == priceHeaderRow || position == titleHeaderRow) {
                return 5;
            }
            if (position == descRow) {
                return 4;
            }
            if (position == detailsRow) {
                return 3;
            }

            if (position == descSecRow || position == priceSecRow || position == titleSecRow) {
                return 6;
            }

            if (position == bottomPaddingRow) {
                return 7;
            }
            if (position == editDescRow || position == imageEditRow || position == editDetailsRow) {
                return 8;
            }

            if (position >= detailStartRow && position < detailEndRow) {
                return 9;
            }


            return 6;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 9) {
                view = new TextSettingsCell(mContext);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            } else if (viewType == 8) {
                // An action row that draws a divider along its top edge, inset 8dp on each side,
                // after its own content.
                view = new FilterDialogSettingFragment.TextCell(mContext) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                        canvas.drawLine(AndroidUtilities.dp(8), 0, getWidth() - AndroidUtilities.dp(8), AndroidUtilities.dp(1), Theme.dividerPaint);
                    }
                };
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            } else if (viewType == 1) {
                // Keeps a reference to the created view so binding can fill it with the images.
                productImageInputLayout = new InputImageLayout(mContext, true);
                view = productImageInputLayout;
            } else if (viewType == 3) {
                view = new DetailCell(mContext);

            } else if (viewType == 5) {
                view = new HeaderCell(mContext);
            } else if (viewType == 6) {
                view = new ShadowSectionCell(mContext);
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
            } else if (viewType == 4) {
                view = new AboutLinkCell(mContext, baseFragment) {
                    @Override
                    protected void didPressUrl(String url, Browser.Progress progress) {
                        Browser.openUrl(getContext(), url);
                    }
                };
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else if (viewType == 7) {
                view = new View(mContext) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // A fixed 100dp spacer at full width.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(100));
                    }
                };
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
            } else {
                // View type 2, the title or price cell.
                view = new TextDetailCell(getContext());
            }


            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1: {
                    if (productImageInputLayout != null) {
                        // Cleared and refilled from imageInputs on every bind, e.g. after a height
                        // change forces a full rebind.
                        productImageInputLayout.clearImages();
                        productImageInputLayout.setImageInputs(imageInputs);
                    }
                }
                break;
                case 8: {
                    FilterDialogSettingFragment.TextCell textCell = (FilterDialogSettingFragment.TextCell) holder.itemView;
                    if (position == editDescRow) {
                        Drawable bgRoule = mContext.getResources().getDrawable(R.drawable.poll_add_circle);
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.msg_edit);

                        bgRoule.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_switchTrackChecked), PorterDuff.Mode.MULTIPLY));
                        drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_checkboxCheck), PorterDuff.Mode.MULTIPLY));

                        // Each action icon is a 30dp tinted circle with a 14dp glyph on top.
                        CombinedDrawable combinedDrawable = new CombinedDrawable(bgRoule, drawable);

                        combinedDrawable.setCustomSize(AndroidUtilities.dp(30), AndroidUtilities.dp(30));
                        combinedDrawable.setIconSize(AndroidUtilities.dp(14), AndroidUtilities.dp(14));
                        textCell.setTextAndIcon(LocaleController.getString("HuluEditDescription", R.string.HuluEditDescription), combinedDrawable, false);
                    } else if (position == imageEditRow) {
                        Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.poll_add_circle);
                        Drawable drawable2 = mContext.getResources().getDrawable(R.drawable.msg_addphoto);

                        drawable1.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_switchTrackChecked), PorterDuff.Mode.MULTIPLY));

                        drawable2.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_checkboxCheck), PorterDuff.Mode.MULTIPLY));

                        CombinedDrawable combinedDrawable = new CombinedDrawable(drawable1, drawable2);

                        combinedDrawable.setCustomSize(AndroidUtilities.dp(30), AndroidUtilities.dp(30));
                        combinedDrawable.setIconSize(AndroidUtilities.dp(14), AndroidUtilities.dp(14));
                        textCell.setTextAndIcon(LocaleController.getString("HuluEditPhoto", R.string.HuluEditPhoto), combinedDrawable, false);
                    } else if (position == editDetailsRow) {
                        Drawable bgRoule = mContext.getResources().getDrawable(R.drawable.poll_add_circle);
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.product);

                        bgRoule.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_switchTrackChecked), PorterDuff.Mode.MULTIPLY));
                        drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_checkboxCheck), PorterDuff.Mode.MULTIPLY));

                        CombinedDrawable combinedDrawable = new CombinedDrawable(bgRoule, drawable);

                        combinedDrawable.setCustomSize(AndroidUtilities.dp(30), AndroidUtilities.dp(30));
                        combinedDrawable.setIconSize(AndroidUtilities.dp(14), AndroidUtilities.dp(14));

                        textCell.setTextAndIcon(LocaleController.getString("HuluEditDetails", R.string.HuluEditDetails), combinedDrawable, false);
                    }

                    break;
                }
                case 5: {
                    HeaderCell headerCell = (HeaderCell) holder.itemView;

                    if (position == descHeaderRow) {
                        headerCell.setText(LocaleController.getString("HuluDescriptions", R.string.HuluDescriptions));
                    } else if (position == titleHeaderRow) {
                        headerCell.setText(LocaleController.getString("HuluTitle", R.string.HuluTitle));
                    } else if (position == priceHeaderRow) {
                        headerCell.setText(LocaleController.getString("HuluPrice", R.string.HuluPrice));
                    } else if (position == detailsHeaderRow) {
                        headerCell.setText(LocaleController.getString("HuluDetails", R.string.HuluDetails));

                    }

                    break;
                }
                case 9: {
                    TextSettingsCell cell = (TextSettingsCell) holder.itemView;

                    if (position >= detailStartRow && position < detailEndRow) {
                        DetailCell.Item item = (DetailCell.Item) mapItems.get(position - detailStartRow);
                        // The last row in the range is drawn without a divider.
                        cell.setTextAndValue(AndroidUtilities.unslug(item.key), item.value, position == detailEndRow - 1 ? false : true);
                    }

                    break;
                }
                case 2: {
                    TextDetailCell cell = (TextDetailCell) holder.itemView;
                    cell.setImage(editDrwable);
                    // The edit icon opens the price editor (type 1) or the title editor (type 0),
                    // depending on which row this position is at click time.
                    cell.setImageClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            if (position == priceRow) {
                                createQuickProductEditDialog(baseFragment, 1);
                            } else if (position == titleRow) {
                                createQuickProductEditDialog(baseFragment, 0);
                            }
                        }
                    });
                    if (position == priceRow) {


                        // The price is read through its string form and formatted as currency.
                        String price = ShopUtils.formatCurrency(bodyMap.get("price") + "");
                        cell.setTextAndValue(price, LocaleController.getString("HuluPrice", R.string.HuluPrice), false);
                    } else if (position == titleRow) {
                        String title = (bodyMap.get("title") + "");
                        cell.setTextAndValue(title + "", LocaleController.getString("HuluTitle", R.string.HuluTitle), false);
                    }
                    break;
                }
                case 3: {
                    DetailCell cell = (DetailCell) holder.itemView;

                    if (position == detailsRow) {
                        // A copy of the list, so later replacements in mapItems do not change the
                        // cell until the next bind.
                        cell.setItems(new ArrayList<>(mapItems));
                    }
                    break;
                }

                case 4: {
                    AboutLinkCell cell = (AboutLinkCell) holder.itemView;
                    cell.setMoreButtonDisabled(true);

                    String description = bodyMap.get("description") + "";

                    // Runs of newlines shrink to at most two, e.g. four newlines become three and
                    // then two.
                    while (description.contains("\n\n\n")) {
                        description = description.replace("\n\n\n", "\n\n");
                    }
                    cell.setText(description, true);

                    String copiedText = description;
                    cell.setOnClickListener(v -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(baseFragment.getParentActivity());
                        builder.setItems(new CharSequence[]{LocaleController.getString("Copy", R.string.Copy)}, (dialog, which)


                                -> {
                            // Copy is the only entry, at index 0; any error while copying is
                            // logged.
                            if (which == 0) {
                                try {
                                    AndroidUtilities.addToClipboard(copiedText);
                                    BulletinFactory.of(baseFragment).createCopyBulletin(LocaleController.getString("TextCopied", R.string.TextCopied)).show();
                                } catch (Exception e) {
                                    FileLog.e(e);
                                }
                            }
                        });
                        baseFragment.showDialog(builder.create());
                    });
                    cell.updateCollapse(true, false);
                    break;
                }


            }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only these types are selectable; images, headers, shadows, the detail list and the
            // spacer are not.
            int viewType = holder.getItemViewType();
            return

                    viewType == 2 || viewType == 8 || viewType == 4||viewType==9

                    ;
        }
    }

}
