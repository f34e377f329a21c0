/*
 * A settings screen that lists font choices: the app default, the system default, a fixed set of
 * fonts bundled as assets, and an entry that opens a separate system-font list. onFragmentCreate
 * fills the custom font list, and updateRow gives each row an index. The adapter and the click
 * listener both read those indices to pick a cell type and an action. Picking a default entry, or
 * applying a previewed asset font, stores the choice through PlusConfig.setSelectedFont and
 * schedules an app restart one second later. The adapter compares PlusConfig.selectedFont with
 * each row's value to place the check mark.
 */
package plus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.LoadingCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.PlusConfig;
import plus.cells.ButtonCell;
import plus.utils.HulugramUtils;

public class FontsFragment extends BaseFragment {

    private RecyclerListView listView;
    private FontListAdapter listAdapter;

    /**
     * Total rows the adapter reports; updateRow rebuilds it together with every row index below.
     */
    private int rowCount;

    /**
     * Custom font rows run from fontStartRow inclusive to fontEndRow exclusive; both are -1 when
     * there are no custom fonts, so the range test never matches.
     */
    private int fontStartRow;
    private int fontEndRow;
    private int systemFontRow;
    private int systemFontSecRow;
    private int fontHeaderRow;
    private int fontSecRow;
    private int fontSystemDefaultRow;
    private int fontHulugramDefaultRow;

    /**
     * Raw list whose elements are all CustomFont; every reader casts on get, and list order is the
     * order the rows are shown in.
     */
    private final ArrayList customFonts = new ArrayList<>();

    /**
     * Display label plus the asset path; the path is loaded as a Typeface and is also the value
     * stored as the selected font.
     */
    private static class CustomFont {
        private String name;
        private String assetPath;
    }

    /**
     * Appends nine fixed entries and then lays out the rows; each call appends again, so it relies
     * on being run once per fragment from onFragmentCreate.
     */
    private void loadFonts() {
        CustomFont andada = new CustomFont();
        andada.name = "Anda";
        andada.assetPath = "fonts/AndadaPro.ttf";
        customFonts.add(andada);

        CustomFont courgette = new CustomFont();
        courgette.name = "Courgette";
        courgette.assetPath = "fonts/Courgette-Regular.ttf";
        customFonts.add(courgette);

        CustomFont exo = new CustomFont();
        exo.name = "EXO";
        exo.assetPath = "fonts/Exo2.ttf";
        customFonts.add(exo);

        CustomFont greatvibes = new CustomFont();
        greatvibes.name = "Great Vibes";
        greatvibes.assetPath = "fonts/GreatVibes-Regular.ttf";
        customFonts.add(greatvibes);

        CustomFont lobster = new CustomFont();
        lobster.name = "Lobster";
        lobster.assetPath = "fonts/Lobster-Regular.ttf";
        customFonts.add(lobster);

        CustomFont mwbold = new CustomFont();
        mwbold.name = "MW Bold";
        mwbold.assetPath = "fonts/mw_bold.ttf";
        customFonts.add(mwbold);

        CustomFont pacifico = new CustomFont();
        pacifico.name = "Pacifico";
        pacifico.assetPath = "fonts/Pacifico-Regular.ttf";
        customFonts.add(pacifico);

        CustomFont notosans = new CustomFont();
        notosans.name = "NotoSans";
        notosans.assetPath = "fonts/NotoSans-Regular.ttf";
        customFonts.add(notosans);

        CustomFont splinesans = new CustomFont();
        splinesans.name = "Spline";
        splinesans.assetPath = "fonts/SplineSansMono.ttf";
        customFonts.add(splinesans);

        updateRow();
    }

    /**
     * Rows are, in order: app default, system default, a shadow, the "Fonts" header, the custom
     * fonts, a shadow, and the "System Fonts" entry. With nine fonts: defaults at 0 and 1, shadow
     * 2, header 3, fonts 4 to 12 (fontEndRow 13), shadow 13, System Fonts 14, rowCount 15.
     */
    private void updateRow() {
        rowCount = 0;
        fontHulugramDefaultRow = rowCount++;
        fontSystemDefaultRow = rowCount++;

        int cnt = customFonts.size();
        if (cnt > 0) {
            fontSecRow = rowCount++;
            fontHeaderRow = rowCount++;
            rowCount += cnt;
            // Fonts begin right after the shadow and the header, so this equals rowCount before
            // the font block is added.
            fontStartRow = fontSecRow + 2;
            fontEndRow = fontSecRow + 2 + cnt;
        } else {
            fontHeaderRow = -1;
            fontSecRow = -1;
            fontStartRow = -1;
            fontEndRow = -1;
        }

        systemFontSecRow = rowCount++;
        systemFontRow = rowCount++;

        // When called from onFragmentCreate the adapter does not exist yet, because createView
        // builds it later.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onFragmentCreate() {
        // Rows must be laid out before createView builds the adapter, which reads rowCount and the
        // indices.
        loadFonts();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle("Fonts");
        actionBar.setAllowOverlayTitle(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1)
                    finishFragment();
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));

        listAdapter = new FontListAdapter(context);
        listView = new RecyclerListView(context);

        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) listView.getItemAnimator();
        itemAnimator.setDelayAnimations(false);

        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(listAdapter);

        listView.setVerticalScrollBarEnabled(true);
        // Header and shadow rows match no branch, and isEnabled already keeps them from being
        // clickable.
        listView.setOnItemClickListener((view1, position, x, y) -> {
            // The app default is stored as an empty selection. All rows are refreshed so the check
            // mark moves, then the restart runs after 1000 ms on the UI thread so the toast can
            // show first.
            if (position == fontHulugramDefaultRow) {
                listAdapter.notifyItemRangeChanged(0, listAdapter.getItemCount());
                PlusConfig.setSelectedFont("");
                AlertsCreator.showSimpleToast(this, "Hulugram Will Restart!");
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        HulugramUtils.triggerRebirth(getParentActivity());
                    }
                }, 1000);
            } else if (position == fontSystemDefaultRow) {
                // The system default is stored as a fixed marker string, which onBindViewHolder
                // compares against to mark this row.
                PlusConfig.setSelectedFont("SYSTEM_FONT_4987");
                listAdapter.notifyItemRangeChanged(0, listAdapter.getItemCount());
                AlertsCreator.showSimpleToast(this, "Hulugram Will Restart!");
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        HulugramUtils.triggerRebirth(getParentActivity());
                    }
                }, 1000);
            } else if (position >= fontStartRow && position < fontEndRow) {
                CustomFont font = (CustomFont) customFonts.get(position - fontStartRow);
                showFontPreview(font.assetPath);
            } else if (position == systemFontRow) {
                presentFragment(new FontListActivity());
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        return fragmentView;
    }

    /**
     * Rebinding every row makes the check mark match PlusConfig.selectedFont each time the screen
     * comes back into view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a dialog with sample text drawn in the asset font, a red restart warning in the
     * default face, and an Apply button that stores assetPath.
     */
    private void showFontPreview(String assetPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());

        Typeface customTypeface = null;
        // If the asset cannot be loaded, customTypeface stays null and the sample text keeps the
        // TextView's default typeface.
        try {
            customTypeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
        } catch (Exception ignored) {
        }

        LinearLayout layout = new LinearLayout(getParentActivity()) {
        };
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(getParentActivity());
        textView.setTextSize(14);
        try {
            textView.setTypeface(customTypeface);
        } catch (Exception ignored) {
        }
        textView.setText("Hulugram is a Telegram client app that aims to enhance the telegram messaging experience. It provides a new set of features such as marketplace, payment, and social sharing features besides the features the default Telegram app provides.");
        textView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        layout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        TextView restartText = new TextView(getParentActivity());
        restartText.setTextSize(14);
        restartText.setTypeface(null);
        restartText.setText("This will restart your app in order for the font to work properly");
        restartText.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        restartText.setTextColor(Theme.getColor(Theme.key_color_red));
        layout.addView(restartText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        ButtonCell button = new ButtonCell(getParentActivity());
        button.getTextView().setTypeface(null);
        button.setText("Apply".toUpperCase());
        layout.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 300));

        // Stores the path, lays out the rows again and rebinds them, closes the dialog, refreshes
        // the font range and then restarts after 1000 ms. With nine fonts the range is
        // fontStartRow 4 with count 13 − 4 = 9.
        button.setOnClickListener(v -> {
            PlusConfig.setSelectedFont(assetPath);
            updateRow();
            builder.getDismissRunnable().run();
            listAdapter.notifyItemRangeChanged(fontStartRow, fontEndRow - fontStartRow);
            AlertsCreator.showSimpleToast(this, "App Will Restart!");
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    HulugramUtils.triggerRebirth(getParentActivity());
                }
            }, 1000);
        });

        builder.setView(layout);
        showDialog(builder.create());
    }

    /**
     * View types: 1 header, 2 shadow section, 3 FontCell for both defaults and every custom font,
     * 4 the "System Fonts" TextCell; any other type becomes a LoadingCell.
     */
    private class FontListAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;

        public FontListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    view = new HeaderCell(context);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 2:
                    view = new ShadowSectionCell(context);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    break;
                case 3:
                    view = new FontCell(context, false);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 4:
                    view = new TextCell(context);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                default:
                    view = new LoadingCell(context);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 4 is only produced for systemFontRow, so its label is fixed.
            if (holder.getItemViewType() == 4) {
                TextCell textCell = (TextCell) holder.itemView;
                textCell.setText("System Fonts", false);
                return;
            }

            if (holder.getItemViewType() == 3) {
                FontCell fontCell = (FontCell) holder.itemView;
                // These defaults apply to the app default row: no typeface is set on it, and it is
                // selected when the stored font is empty.
                String fontName = "";
                Typeface typeface = null;
                boolean isSelected = false;

                if (position == fontSystemDefaultRow) {
                    fontName = "System Default font";
                    typeface = Typeface.DEFAULT;
                    isSelected = PlusConfig.selectedFont.equals("SYSTEM_FONT_4987");
                } else if (position == fontHulugramDefaultRow) {
                    fontName = "Hulugram Default font";
                    isSelected = PlusConfig.selectedFont.isEmpty();
                } else if (position >= fontStartRow && position < fontEndRow) {
                    CustomFont font = (CustomFont) customFonts.get(position - fontStartRow);
                    fontName = font.name;
                    isSelected = PlusConfig.selectedFont.equals(font.assetPath);
                    try {
                        // The typeface is created from the asset on every bind. On failure
                        // typeface stays null, and the setTypeface call below is skipped.
                        typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), font.assetPath);
                    } catch (Exception ignored) {
                    }
                }

                if (typeface != null) {
                    fontCell.getTextView().setTypeface(typeface);
                }
                fontCell.setLanguageSelected(isSelected);
                // Only the last custom font row (fontEndRow − 1, position 12 with nine fonts)
                // draws no divider. Passing false as the third argument keeps the check visibility
                // set just above.
                fontCell.setValue(fontName, "", false, position != fontEndRow - 1);
            } else if (holder.getItemViewType() == 1) {
                HeaderCell headerCell = (HeaderCell) holder.itemView;
                // Only one row has type 1, so this check always matches when the list has custom
                // fonts.
                if (position == fontHeaderRow) {
                    headerCell.setText("Fonts");
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Header and section rows are -1 when the list is empty, so they never match a real
            // position. The row layout from updateRow leaves no position unmatched.
            if (position == fontHeaderRow) return 1;
            else if (position == fontSecRow || position == systemFontSecRow) return 2;
            else if (position == fontSystemDefaultRow || position == fontHulugramDefaultRow || (position >= fontStartRow && position < fontEndRow))
                return 3;
            else if (position == systemFontRow) return 4;
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        /**
         * Only font rows and the System Fonts entry react to taps; headers and shadows stay inert.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return holder.getItemViewType() == 4 || holder.getItemViewType() == 3;
        }
    }

    /**
     * A single-line title, an optional grey subtitle, a check image on the trailing side, and an
     * optional bottom divider drawn in onDraw.
     */
    private static class FontCell extends FrameLayout {
        private TextView textView;
        private TextView textView2;
        private ImageView checkImage;
        private boolean needDivider;
        private boolean hasMore;
        private boolean isDialog;

        public FontCell(Context context, boolean dialog) {
            super(context);
            // FrameLayout skips onDraw by default; clearing this flag lets the divider be drawn.
            setWillNotDraw(false);
            isDialog = dialog;

            textView = new TextView(context);
            // isDialog switches to dialog colours and tighter top margins; the adapter always
            // passes false.
            textView.setTextColor(Theme.getColor(isDialog ? Theme.key_dialogTextBlack : Theme.key_windowBackgroundWhiteBlackText));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setLines(1);
            textView.setMaxLines(1);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            // Start and end margins swap in RTL: 23 dp on the leading side, and 71 dp on the
            // trailing side to leave room for the check image.
            addView(textView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 71 : 23, isDialog ? 4 : 7, LocaleController.isRTL ? 23 : 71, 0));

            textView2 = new TextView(context);
            textView2.setTextColor(Theme.getColor(isDialog ? Theme.key_dialogTextGray3 : Theme.key_windowBackgroundWhiteGrayText3));
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView2.setLines(1);
            textView2.setMaxLines(1);
            textView2.setSingleLine(true);
            textView2.setEllipsize(TextUtils.TruncateAt.END);
            textView2.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            // The subtitle sits 29 dp down (25 in a dialog), below the 16 dp title that starts at
            // 7 dp.
            addView(textView2, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 71 : 23, isDialog ? 25 : 29, LocaleController.isRTL ? 23 : 71, 0));

            checkImage = new ImageView(context);
            checkImage.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_featuredStickers_addedIcon), PorterDuff.Mode.MULTIPLY));
            checkImage.setImageResource(R.drawable.sticker_added);
            // The check image uses Gravity.RIGHT in LTR and LEFT in RTL, so it always sits
            // opposite the text.
            addView(checkImage, LayoutHelper.createFrame(19, 14, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 23, 0, 23, 0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is fixed at 54 dp (50 in a dialog), plus one pixel when a divider is drawn so
            // it does not cover content. Width takes the full size offered by the parent.
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(isDialog ? 50 : 54) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
        }

        /**
         * Leaves the check mark as setLanguageSelected set it. When divider is true, the check
         * image is replaced by the expand arrow.
         */
        public void setValue(String name, String value, boolean divider, boolean needDiv) {
            textView.setText(name);
            textView2.setText(value);
            needDivider = needDiv;
            hasMore = divider;
            if (divider) {
                checkImage.setVisibility(VISIBLE);
                checkImage.setImageResource(R.drawable.menu_expand);
            }
        }

        public TextView getTextView() {
            return textView;
        }

        /**
         * INVISIBLE keeps the image's space, so the layout does not shift between selected and
         * unselected rows.
         */
        public void setLanguageSelected(boolean value) {
            checkImage.setVisibility(value ? VISIBLE : INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (needDivider) {
                // The line lies on the last pixel row, which onMeasure added. It is inset 20 dp on
                // the leading side: from 20 dp to the full width in LTR, and from 0 to width minus
                // 20 dp in RTL.
                canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(20) : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
            }
        }
    }
}
