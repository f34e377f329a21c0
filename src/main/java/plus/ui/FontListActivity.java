/*
 * Lists the ".ttf" files under /system/fonts, grouped by a three-character name prefix, beside two
 * fixed choices, and lets the user preview one, store it as the app font and restart the app.
 * listSystemFonts scans the folder on a background queue into fontsHashMap and keys, then returns
 * to the UI thread, where updateRow recomputes the row indexes that both ListAdapter and the click
 * listener read. Tapping a font row opens either a bottom sheet of every name in its group or a
 * preview dialog for the group's first name. The preview's Apply button and the two fixed rows
 * each call PlusConfig.setSelectedFont and schedule HulugramUtils.triggerRebirth one second later.
 */
package plus.ui;

import android.annotation.SuppressLint;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.LoadingCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.PlusConfig;
import plus.cells.ButtonCell;
import plus.utils.HulugramUtils;

public class FontListActivity extends BaseFragment {
	private ListAdapter listAdapter;
	private RecyclerListView listView;

	/**
	 * True while the background scan runs; updateRow then adds a trailing loading row after every
	 * other row.
	 */
	private boolean loadingFont;
	private int loadingFontRow;

	/**
	 * Row indexes rebuilt by updateRow; -1 marks an absent row, and fontEndRow is exclusive, one
	 * past the last font row.
	 */
	private int fontStartRow;
	private int fontEndRow;
	private int fontSecRow;
	private int fontHeaderRow;
	private int fontSystemDefaultRow;
	private int fontHulugramDefaultRow;
	private int rowCount;

	// fonts grouped by the first three characters of their file name
	private HashMap fontsHashMap = new HashMap<String, ArrayList<String>>();
	/**
	 * Group prefixes in the order the scan first met them; keys index i is shown at row
	 * fontStartRow + i.
	 */
	private ArrayList keys = new ArrayList();

	/**
	 * Lays rows out top to bottom and counts them. Example: 3 groups while loading gives Hulugram
	 * 0, system 1, shadow 2, header 3, fonts 4 to 6 (start 4, end 7), loading 7 and rowCount 8.
	 * With no groups and no loading only rows 0 and 1 exist and rowCount is 2.
	 */
	@SuppressLint("NotifyDataSetChanged")
	private void updateRow() {
		rowCount = 0;
		int size = keys.size();
		fontHulugramDefaultRow = rowCount++;
		fontSystemDefaultRow = rowCount++;
		if(size > 0) {
			fontSecRow = rowCount++;
			fontHeaderRow = rowCount++;
			fontStartRow = rowCount;
			rowCount += size;
			fontEndRow = rowCount;
		} else {
			// With every font index at -1, the checks "position >= fontStartRow && position <
			// fontEndRow" can never both hold, so no position maps into keys.
			fontSecRow = fontHeaderRow = fontStartRow = fontEndRow = -1;
		}
		if (loadingFont) {
			loadingFontRow = rowCount++;
		} else {
			loadingFontRow = -1;
		}

		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onFragmentCreate() {
		// The scan starts before createView, while listAdapter is still null, so the first
		// updateRow only sets indexes and counts.
		listSystemFonts();
		return super.onFragmentCreate();
	}

	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
	}

	@SuppressLint("NotifyDataSetChanged")
	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setTitle("Fonts");
		actionBar.setAllowOverlayTitle(false);
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				// Id -1 closes the fragment; no other menu items are added here.
				if (id == -1) {
					finishFragment();
				}
			}
		});

		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
		fragmentView = frameLayout;
		listAdapter = new ListAdapter(context);

		listView = new RecyclerListView(context);
		((DefaultItemAnimator)listView.getItemAnimator()).setDelayAnimations(false);
		listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(listAdapter);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnItemClickListener(new RecyclerListView.OnItemClickListenerExtended() {
			@Override
			public void onItemClick(View view, int position, float x, float y) {
				if (position == fontHulugramDefaultRow) {
					// An empty stored name is what onBindViewHolder reads as the Hulugram font
					// being selected.
					PlusConfig.setSelectedFont("");
					updateRow();
					Toast.makeText(getParentActivity(), "Hulugram will restart!!", Toast.LENGTH_SHORT).show();
					// The one-second delay lets the toast appear before the app is restarted.
					AndroidUtilities.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							HulugramUtils.triggerRebirth(getParentActivity());
						}
					}, 1000);
					return;
				}
				if (position == fontSystemDefaultRow) {
					// marker value meaning "use the system default font"
					PlusConfig.setSelectedFont("SYSTEM_FONT_4987");
					updateRow();
					Toast.makeText(getParentActivity(), "Hulugram will restart!!", Toast.LENGTH_SHORT).show();
					AndroidUtilities.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							HulugramUtils.triggerRebirth(getParentActivity());
						}
					}, 1000);
					return;
				}
				// The instanceof test guards the cast below. Example: with fontStartRow 4, tapping
				// row 5 reads keys.get(1).
				if (position >= fontStartRow && position < fontEndRow && view instanceof FontCell) {
					FontCell cell = (FontCell)view;
					String key = (String)keys.get(position-fontStartRow);
					// hasMore was set by setValue when the row was bound, and is true only when
					// the group holds more than one file name.
					if(cell.hasMore)
					{
						showMoreFontList((ArrayList<String>) fontsHashMap.get(key));
					} else {
						showFontPreview((String) ((ArrayList)fontsHashMap.get(key)).get(0));
					}
				}
			}
		});
		frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Points at the cell in the bottom sheet that currently shows the check, so a new tap can
	 * clear it; it is set while the sheet is built if the stored font is in the list.
	 */
	TextSettingsCell prevSelectedCell;
	private void showMoreFontList(ArrayList<String> fonts)
	{
		if(getParentActivity() == null)
		{
			return;
		}
		FrameLayout frameLayout = new FrameLayout(getParentActivity());
		final BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
		ScrollView scrollView = new ScrollView(getParentActivity());
		LinearLayout linearLayout = new LinearLayout(getParentActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// A one-element array lets the anonymous listeners write the choice. It starts empty, so
		// Apply pressed before any tap passes "" and the preview looks for a file named
		// "/system/fonts/.ttf".
		final String[] selectedFont = {""};
		for(String font : fonts) {
			TextSettingsCell cell = new TextSettingsCell(getParentActivity());
			cell.setTag(font);
			if(PlusConfig.selectedFont.equals(font)) {
				cell.setTextAndIcon(font, R.drawable.list_check, true);
				prevSelectedCell = cell;
			} else {
				cell.setText(font, true);
			}
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedFont[0] = (String)v.getTag();
					TextSettingsCell cell = (TextSettingsCell)v;
					// font is the loop variable captured for this cell, the same string stored as
					// its tag.
					cell.setTextAndIcon(font, R.drawable.list_check, true);
					// Only one row keeps the check: the previously checked cell goes back to plain
					// text with its tag as the label.
					if(prevSelectedCell!=null && prevSelectedCell != cell)
						prevSelectedCell.setText((String) prevSelectedCell.getTag(), true);
					prevSelectedCell = cell;
				}
			});
			linearLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
		}
		ButtonCell cell = new ButtonCell(getParentActivity());
		cell.getTextView().setTypeface(null);
		cell.setText("Apply".toUpperCase());
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFontPreview(selectedFont[0]);
			}
		});
		scrollView.addView(linearLayout);
		// The 80 dp bottom margin keeps the scrolling list clear of the Apply button pinned to the
		// bottom of the frame.
		frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 0, 0, 80));
		frameLayout.addView(cell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 0, 0, 0, 0));
		builder.setCustomView(frameLayout);
		showDialog(builder.create());
	}

	private void showFontPreview(final String fontname)
	{
		final AlertDialog.Builder builder1 = new AlertDialog.Builder(getParentActivity());
		// Names are stored without the suffix, so ".ttf" is appended here, matching how
		// listSystemFonts stripped it.
		File fontFile = new File("/system/fonts/" + fontname + ".ttf");
		// The dialog is only built for a file that still exists; otherwise a toast is shown and
		// nothing is stored.
		if(!fontFile.exists()) {
			Toast.makeText(getParentActivity(), "Fonts does not exist!", Toast.LENGTH_SHORT).show();
			return;
		}

		LinearLayout linearLayout = new LinearLayout(getParentActivity()) {
		};
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView textView = new TextView(getParentActivity());
		textView.setTextSize(14);
		// Typeface.createFromFile can throw for a file it can't read, which would otherwise abort
		// building the dialog.
		try {
			Typeface font = Typeface.createFromFile(fontFile);
			textView.setTypeface(font);
		} catch (Exception e) {
			// keep the default typeface if the font can't be loaded
		}
		textView.setText("Hulugram is a Telegram client app that aims to enhance the telegram messaging experience. It provides a new set of features such as marketplace, payment, and social sharing features besides the features the default Telegram app provides.");
		textView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
		textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
		linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

		TextView msgTextView2 = new TextView(getParentActivity());
		msgTextView2.setTextSize(14);
		// A null typeface keeps the warning in the default font whatever font is being previewed
		// above it.
		msgTextView2.setTypeface(null);
		msgTextView2.setText("This will restart your app in order for the font to work properly");
		msgTextView2.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
		msgTextView2.setTextColor(Theme.getColor(Theme.key_color_red));
		linearLayout.addView(msgTextView2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

		ButtonCell cell = new ButtonCell(getParentActivity());
		cell.getTextView().setTypeface(null);
		cell.setText("Apply".toUpperCase());
		linearLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 300));

		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full file name is stored, not the shortened title shown in the list.
				PlusConfig.setSelectedFont(fontname);
				// The list is redrawn so its check marks follow the new selection before the
				// restart.
				updateRow();
				// Dismisses the preview dialog right away; the restart is still scheduled a second
				// later.
				builder1.getDismissRunnable().run();
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						HulugramUtils.triggerRebirth(getParentActivity());
					}
				}, 1000);
			}
		});

		builder1.setView(linearLayout);
		showDialog(builder1.create());
	}

	private void listSystemFonts()
	{
		// The loading row is shown at once, before the background work posted below starts.
		loadingFont = true;
		updateRow();
		// Reading the folder runs on the shared background queue, so the UI thread is not blocked
		// by file I/O.
		Utilities.globalQueue.postRunnable(() -> {
			ArrayList<String> res = new ArrayList<>();
			File file = new File("/system/fonts/");
			File[] fonts = file.listFiles();
			// File.listFiles returns null when the path is not a readable directory, in which case
			// no groups are added.
			if(fonts!=null) {
				for (File font : fonts) {
					String fileName = font.getName();
					// Files with any other extension are skipped by the continue below.
					if (fileName.endsWith(".ttf")) {
						// Only ".ttf" files are listed, with the suffix stripped, because preview
						// and apply append ".ttf" again to the stored name.
						int end = fileName.lastIndexOf(".ttf");
						fileName = fileName.substring(0, end);
					} else {
						continue;
					}
					// Names shorter than four characters are skipped, so "Abc.ttf" (name "Abc") is
					// never listed.
					if (fileName.length() < 4) continue;
					// Example: "Roboto-Bold" and "Roboto-Regular" both get key "Rob" and share one
					// list, in the order listFiles returned them.
					String key = fileName.substring(0, 3);
					ArrayList<String> fontList = (ArrayList<String>) fontsHashMap.get(key);
					if(fontList == null) {
						fontList = new ArrayList<>();
						fontsHashMap.put(key, fontList);
					}
					fontList.add(fileName);
					// keys stays free of duplicates, so each group gets exactly one row.
					if(!keys.contains(key)) {
						keys.add(key);
					}
				}
			}
			// updateRow notifies the adapter, so it must run on the UI thread; loadingFont is
			// cleared first, which removes the loading row.
			AndroidUtilities.runOnUIThread(new Runnable() {
				@SuppressLint("NotifyDataSetChanged")
				@Override
				public void run() {
					loadingFont = false;
					updateRow();
				}
			});
		});
	}

	private class ListAdapter extends RecyclerListView.SelectionAdapter {
		private Context context;

		public ListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			// The value tested is the view type, not the position: header (1) and shadow (2) rows
			// can't be tapped, font rows (3) and the loading row can.
			int position = holder.getItemViewType();
			return position != 1 && position != 2;
		}

		@Override
		public int getItemCount() {
			return rowCount;
		}

		@Override
		public int getItemViewType(int position) {
			if(position == fontHeaderRow)
				return 1;
			if(position == fontSecRow)
				return 2;
			// The two fixed rows and every group row share view type 3 and are all built as
			// FontCell.
			if(position == fontSystemDefaultRow || position == fontHulugramDefaultRow || position >= fontStartRow && position < fontEndRow)
				return 3;
			// Any other row, in practice the loading row, takes the base adapter's type and is
			// built by the default branch below.
			return super.getItemViewType(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = null;
			switch(viewType)
			{
				case 1:
				{
					view = new HeaderCell(context);
					break;
				}
				case 2:
				{
					view = new ShadowSectionCell(context);
					view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
					break;
				}
				case 3:
				{
					view = new FontCell(context, false);
					break;
				}
				default:
					view = new LoadingCell(context);
					break;
			}
			// Full width and wrapped height; FontCell sets its real height in onMeasure.
			view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
			return new RecyclerListView.Holder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case 3: {
					// The subtitle stays empty for every row, so the second text line is always
					// blank.
					String subtitle = "";
					String title = "";
					boolean selected = false;
					boolean hasMore = false;
					Typeface previewFontTypeface = null;
					FontCell cell = (FontCell) holder.itemView;
					if(position == fontSystemDefaultRow)
					{
						// Only the system row gets an explicit typeface; the Hulugram row leaves
						// previewFontTypeface null.
						previewFontTypeface = Typeface.DEFAULT;
						title = "System default font";
						selected = PlusConfig.selectedFont.equals("SYSTEM_FONT_4987");
					} else
					if(position == fontHulugramDefaultRow)
					{
						title = "Hulugram font";
						selected = PlusConfig.selectedFont.isEmpty();
					} else
					if (position >= fontStartRow && position < fontEndRow) {
						String key = (String)keys.get(position-fontStartRow);
						ArrayList<String> fonts = ((ArrayList<String>) fontsHashMap.get(key));
						// A group with more than one file opens the bottom sheet when tapped
						// instead of the preview.
						hasMore = fonts!= null &&  fonts.size() > 1;
						// The row shows and previews the group's first file name.
						title = fonts.get(0);
						try {
							previewFontTypeface = Typeface.createFromFile("/system/fonts/" + title + ".ttf");
						}catch (Exception e) {
							// no preview typeface for this font
						}
						// The full file name is what apply stores, so it is compared before the cut.
						selected = PlusConfig.selectedFont.equals(title);
						// The label is cut at the first hyphen, so "Roboto-Bold" is shown as
						// "Roboto".
						if(title.contains("-")) {
							title = title.substring(0,title.indexOf("-"));
						}
					}
					if(previewFontTypeface!=null)
					{
						try {
							cell.getTextView().setTypeface(previewFontTypeface);
						}catch (Exception e) {
							// keep the current typeface
						}
					}
					// setValue keeps this check mark; for a group it shows the expand arrow instead.
					cell.setLanguageSelected(selected);
					// Only the last font row, fontEndRow - 1, is drawn without a divider. With no
					// groups fontEndRow is -1, so both fixed rows keep theirs.
					cell.setValue(title, subtitle, hasMore, position != fontEndRow - 1);
				}
				break;
				case 1:
				{
					HeaderCell cell = (HeaderCell)holder.itemView;
					if (position == fontHeaderRow) {
						// The header row is the only type-1 row, so this check always passes for a
						// header.
						cell.setText("System Fonts");
					}
				}
				break;
			}
		}

	}

	/**
	 * List row with a one-line title, a smaller second line and a trailing icon that shows either
	 * the selection check or, for a group, the expand arrow. onMeasure fixes its height, and
	 * onDraw adds a bottom divider when setValue asked for one.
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
			// isDialog picks dialog colors, tighter text offsets and a 50 dp instead of 54 dp
			// height; this screen always passes false.
			isDialog = dialog;

			setWillNotDraw(false);

			textView = new TextView(context);
			textView.setTextColor(Theme.getColor(isDialog ? Theme.key_dialogTextBlack : Theme.key_windowBackgroundWhiteBlackText));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setLines(1);
			textView.setMaxLines(1);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
			// In right-to-left layouts the 23 and 71 dp margins swap, so the wide side always
			// leaves room for the icon on the end edge.
			addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 71 : 23, isDialog ? 4 : 7, LocaleController.isRTL ? 23 : 71, 0));

			textView2 = new TextView(context);
			textView2.setTextColor(Theme.getColor(isDialog ? Theme.key_dialogTextGray3 : Theme.key_windowBackgroundWhiteGrayText3));
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textView2.setLines(1);
			textView2.setMaxLines(1);
			textView2.setSingleLine(true);
			textView2.setEllipsize(TextUtils.TruncateAt.END);
			textView2.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
			addView(textView2, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 71 : 23, isDialog ? 25 : 29, LocaleController.isRTL ? 23 : 71, 0));

			checkImage = new ImageView(context);
			checkImage.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_featuredStickers_addedIcon), PorterDuff.Mode.MULTIPLY));
			checkImage.setImageResource(R.drawable.sticker_added);
			// The icon is 19 by 14 dp, centered vertically on the opposite side from the text.
			addView(checkImage, LayoutHelper.createFrame(19, 14, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 23, 0, 23, 0));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Height is exact: 54 dp, or 50 dp in dialog mode, plus one extra pixel when a divider
			// is drawn, so the line has its own pixel row.
			super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(isDialog ? 50 : 54) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
		}

		public void setValue(String value, String description, boolean more,  boolean divider) {
			textView.setText(value);
			textView2.setText(description);
			// The check mark stays as setLanguageSelected set it. A group shows the expand icon
			// instead; other rows get the check drawable back when the cell is recycled.
			checkImage.setImageResource(R.drawable.sticker_added);
			needDivider = divider;
			hasMore = more;
			if(more) {
				checkImage.setVisibility(VISIBLE);
				checkImage.setImageResource(R.drawable.menu_expand);
			}
		}

		public TextView getTextView() {
			return textView;
		}

		/**
		 * Shows the check only when selected; setValue then forces the icon visible for a group
		 * row.
		 */
		public void setLanguageSelected(boolean value) {
			checkImage.setVisibility(value ? VISIBLE : INVISIBLE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (needDivider) {
				// The divider sits on the last pixel row and is inset 20 dp from the start edge,
				// which is the left in left-to-right layouts and the right in right-to-left ones.
				canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(20) : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
			}
		}
	}
}
