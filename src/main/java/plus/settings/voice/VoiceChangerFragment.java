/*
 * Lets the user choose a voice effect and its parameters for two targets, voice messages on tab 0
 * and calls on tab 1, and stores every choice in static PlusConfig fields. createView builds a tab
 * strip above a list; the list rebuilds its rows through fillItems, which reads values through
 * getters that branch on currentTab. Taps go to onItemClick, which stores the tapped type and may
 * open a bottom sheet; each sheet writes through the matching setter on save and refreshes the
 * list after a 300 ms delay. While any call is active, setters used on the message tab also copy
 * the value into the call settings.
 */
package plus.settings.voice;

import static org.telegram.messenger.LocaleController.getString;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.RadioColorCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.NumberPicker;
import org.telegram.ui.Components.ScrollSlidingTextTabStrip;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalRecyclerView;

import plus.PlusConfig;

/**
 * Holds no voice settings itself; the shared state is currentTab, which picks the set of
 * PlusConfig fields, and the list, which must be refreshed after every write so the rows show the
 * new values.
 */
public class VoiceChangerFragment extends BaseFragment {

    private UniversalRecyclerView listView;
    /**
     * 0 selects the voice-message settings and 1 the call settings; every getter and setter below
     * checks it, so switching tabs changes which fields the list reads and writes.
     */
    private int currentTab = 0;
    private ScrollSlidingTextTabStrip tabsView;

    @Override
    public View createView(Context context) {

        // Computed before the tab strip is built so that setInitialTabId opens the call tab when a
        // call is already running.
        currentTab = isVoiceCallActive() ? 1 : 0;

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.VoiceChanger));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar reports for the back button.
                if (id == -1) finishFragment();
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        // The reset item gets its own view click listener, so it does not pass through
        // onItemClick.
        menu.addItem(1, R.drawable.msg_reset).setOnClickListener(v -> resetMe());

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        tabsView = new ScrollSlidingTextTabStrip(context, getResourceProvider());
        tabsView.setUseSameWidth(true);
        tabsView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        tabsView.setColors(Theme.key_profile_tabSelectedLine, Theme.key_profile_tabSelectedText, Theme.key_profile_tabText, Theme.key_profile_tabSelector);
        tabsView.addTextTab(0, LocaleController.getString(R.string.PrivacyVoiceMessages));
        tabsView.addTextTab(1, LocaleController.getString(R.string.VoipNotificationSettings));
        tabsView.setInitialTabId(currentTab);
        tabsView.finishAddingTabs();
        tabsView.setDelegate(new ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate() {
            @Override
            public void onPageSelected(int id, boolean forward) {
                // Selecting the tab that is already shown does nothing, which avoids rebuilding
                // and scrolling the list.
                if (currentTab == id) {
                    return;
                }
                currentTab = id;
                // The delegate is installed before listView is created a few lines below, so a
                // page event fired in between would find it null.
                if (listView != null) {
                    // update(true) reruns fillItems, which now reads the other tab's values; the
                    // scroll resets because the row count differs between tabs whenever only one
                    // of them uses type 10.
                    listView.adapter.update(true);
                    listView.scrollToPosition(0);
                }
            }

            @Override
            public void onPageScrolled(float progress) {
            }
        });
        frameLayout.addView(tabsView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44, Gravity.TOP));

        // fillItems supplies the rows and onItemClick handles taps, so both run against the
        // current tab.
        listView = new UniversalRecyclerView(this, this::fillItems, this::onItemClick, null);
        listView.adapter.setApplyBackground(false);
        listView.setSections();
        FrameLayout.LayoutParams listViewLayoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT);
        // The 44 dp margin equals the 44 dp tab strip height, which keeps the list below the
        // strip.
        listViewLayoutParams.topMargin = AndroidUtilities.dp(44);
        frameLayout.addView(listView, listViewLayoutParams);
        actionBar.setAdaptiveBackground(listView);

        return fragmentView;
    }

    /**
     * Radio ids equal the type numbers stored in config, so onItemClick can save item.id directly;
     * the screen order differs from numeric order, with 8 and 9 placed before 6 and 7.
     */
    private void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {

        final int type = getVoiceChangerType();

        items.add(UItem.asHeader(getString(R.string.VoiceChanger)));
        items.add(UItem.asRadio(0, getString(R.string.VoiceChangerDisabled)).setChecked(type == 0));
        items.add(UItem.asRadio(1, getString(R.string.FasterOrSlower), getSpeedTitle()).setChecked(type == 1));
        items.add(UItem.asRadio(2, getString(R.string.Robotic)).setChecked(type == 2));
        items.add(UItem.asRadio(3, getString(R.string.Alien)).setChecked(type == 3));
        items.add(UItem.asRadio(4, getString(R.string.Hoarseness)).setChecked(type == 4));
        // The transpose value is truncated to an int for display, so 3.7 would show as "3".
        items.add(UItem.asRadio(5, getString(R.string.Modulation), String.valueOf((int) getTranspose())).setChecked(type == 5));
        items.add(UItem.asRadio(8, getString(R.string.ProfessionalWoman)).setChecked(type == 8));
        items.add(UItem.asRadio(9, getString(R.string.ProfessionalMan)).setChecked(type == 9));
        items.add(UItem.asRadio(6, getString(R.string.Child)).setChecked(type == 6));
        items.add(UItem.asRadio(7, getString(R.string.Mouse)).setChecked(type == 7));
        items.add(UItem.asRadio(10, getString(R.string.VoicesmithStudio), getVoicesmithSummary()).setChecked(type == 10));
        // The three parameter rows appear only for type 10; their ids 101 to 103 lie outside the
        // type range, which lets onItemClick tell them apart from type choices.
        if (type == 10) {
            items.add(UItem.asButton(101, getString(R.string.VoiceDelay), String.format("%d ms", getDelay())));
            items.add(UItem.asButton(102, getString(R.string.VoicePitch), String.format("%d", (int) getPitch())));
            items.add(UItem.asButton(103, getString(R.string.VoiceTimbre), String.format("%d", (int) getTimbre())));
        }
        items.add(UItem.asShadow(getString(R.string.VoiceChangerDescInfo)));

    }

    /**
     * Ids 101 to 103 open a picker and leave the type unchanged; any other tapped id is treated as
     * a type number.
     */
    private void onItemClick(UItem item, View view, int position, float dX, float dY) {
        if (item.id == 101) {
            showIntegerSheet(getParentActivity(), getString(R.string.VoiceDelay), 0, 1000, 50, getDelay(), this::setDelay);
            return;
        }
        if (item.id == 102) {
            showIntegerSheet(getParentActivity(), getString(R.string.VoicePitch), -12, 12, 1, (int) getPitch(), value -> setPitch(value));
            return;
        }
        if (item.id == 103) {
            showIntegerSheet(getParentActivity(), getString(R.string.VoiceTimbre), -12, 12, 1, (int) getTimbre(), value -> setTimbre(value));
            return;
        }
        // The type is stored before any sheet opens, so closing the sheet without saving still
        // leaves the new type selected.
        setVoiceChangerType(item.id);
        if (item.id == 1) {
            showRecordSpeedSheet(getParentActivity());
        } else if (item.id == 5) {
            showModulationSheet(getParentActivity());
        } else if (item.id == 10) {
            // Choosing type 10 opens the pitch picker at once with the same range as the pitch
            // row, -12 to 12 in steps of 1.
            showIntegerSheet(getParentActivity(), getString(R.string.VoicePitch), -12, 12, 1, (int) getPitch(), value -> setPitch(value));
        }
        // The immediate refresh moves the check mark and shows or hides the type 10 rows; a sheet
        // saved later triggers a second, delayed refresh.
        listView.adapter.update(true);
    }

    /**
     * After confirmation, resets the type, delay, pitch and timbre of the current tab to zero;
     * speed and transpose keep their values.
     */
    private void resetMe() {
        // Without a parent activity there is no context for the dialog, so nothing happens.
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(getString(R.string.VoiceChanger));
        builder.setMessage(getString(R.string.VoiceChangerResetConfirm));
        builder.setPositiveButton(getString("OK", R.string.OK), (di, which) -> {
            setVoiceChangerType(0);
            setDelay(0);
            setPitch(0.0f);
            setTimbre(0.0f);
            if (listView != null) {
                // The null check matters because the dialog callback runs later and only touches
                // the list if it exists.
                listView.adapter.update(true);
            }
        });
        builder.setNegativeButton(getString("Cancel", R.string.Cancel), (di, which) -> di.dismiss());
        builder.show();
    }

    /**
     * Shows the call type on the call tab and the voice-message type on the other.
     */
    private int getVoiceChangerType() {
        return currentTab == 1 ? PlusConfig.voiceCallChangerType : PlusConfig.voiceChangerType;
    }

    /**
     * On the call tab only the call field is written; on the message tab the message field is
     * written and, while a call is active, the call field too, so for example picking type 2 on
     * tab 0 mid-call applies it to that call as well.
     */
    private void setVoiceChangerType(int value) {
        if (currentTab == 1) {
            PlusConfig.setVoiceCallChangerType(value);
            return;
        }

        PlusConfig.setVoiceChangerType(value);
        if (isVoiceCallActive()) {
            PlusConfig.setVoiceCallChangerType(value);
        }
    }

    /**
     * The speed is stored as a float, but the UI only offers the levels 1 to 4.
     */
    private float getSpeed() {
        return currentTab == 1 ? PlusConfig.voiceCallRecordSpeedThickOrThin : PlusConfig.recordSpeedThickOrThin;
    }

    /**
     * Same two-target rule as setVoiceChangerType: call tab writes only the call field, message
     * tab also writes it while a call runs.
     */
    private void setSpeed(float value) {
        if (currentTab == 1) {
            PlusConfig.setVoiceCallRecordSpeedThickOrThin(value);
            return;
        }

        PlusConfig.setRecordSpeedThickOrThin(value);
        if (isVoiceCallActive()) {
            PlusConfig.setVoiceCallRecordSpeedThickOrThin(value);
        }
    }

    private float getTranspose() {
        return currentTab == 1 ? PlusConfig.voiceCallChangerTranspose : PlusConfig.voiceChangerTranspose;
    }

    /**
     * Follows the same call-tab and mirroring rule as the other setters.
     */
    private void setTranspose(float value) {
        if (currentTab == 1) {
            PlusConfig.setVoiceCallChangerTranspose(value);
            return;
        }

        PlusConfig.setVoiceChangerTranspose(value);
        if (isVoiceCallActive()) {
            PlusConfig.setVoiceCallChangerTranspose(value);
        }
    }

    private int getDelay() {
        return currentTab == 1 ? PlusConfig.voiceCallChangerDelay : PlusConfig.voiceChangerDelay;
    }

    /**
     * Delay is in milliseconds, as shown in the row and summary texts.
     */
    private void setDelay(int value) {
        if (currentTab == 1) {
            PlusConfig.setVoiceCallChangerDelay(value);
            return;
        }

        PlusConfig.setVoiceChangerDelay(value);
        if (isVoiceCallActive()) {
            PlusConfig.setVoiceCallChangerDelay(value);
        }
    }

    private float getPitch() {
        return currentTab == 1 ? PlusConfig.voiceCallChangerPitch : PlusConfig.voiceChangerPitch;
    }

    /**
     * Receives whole semitone steps from the pickers, widened to float.
     */
    private void setPitch(float value) {
        if (currentTab == 1) {
            PlusConfig.setVoiceCallChangerPitch(value);
            return;
        }

        PlusConfig.setVoiceChangerPitch(value);
        if (isVoiceCallActive()) {
            PlusConfig.setVoiceCallChangerPitch(value);
        }
    }

    private float getTimbre() {
        return currentTab == 1 ? PlusConfig.voiceCallChangerTimbre : PlusConfig.voiceChangerTimbre;
    }

    /**
     * Reset also routes through here, so a reset on the message tab during a call clears the call
     * timbre as well.
     */
    private void setTimbre(float value) {
        if (currentTab == 1) {
            PlusConfig.setVoiceCallChangerTimbre(value);
            return;
        }

        PlusConfig.setVoiceChangerTimbre(value);
        if (isVoiceCallActive()) {
            PlusConfig.setVoiceCallChangerTimbre(value);
        }
    }

    /**
     * Consulted once in createView to pick the starting tab and again on every message-tab write
     * to decide on mirroring.
     */
    private boolean isVoiceCallActive() {
        return VoIPService.isAnyKindOfCallActive();
    }

    /**
     * The speed is truncated to an int; 1, 2 and 4 map to their own labels and every other value,
     * including 3 and an unset 0, falls through to HighThin.
     */
    private String getSpeedTitle() {
        int value = (int) getSpeed();
        if (value == 1) {
            return LocaleController.getString(R.string.VeryLowVeryThick);
        } else if (value == 2) {
            return LocaleController.getString(R.string.LowThick);
        } else if (value != 4) {
            return LocaleController.getString(R.string.HighThin);
        }
        return LocaleController.getString(R.string.VeryHighVeryThin);
    }

    /**
     * Summary under the type 10 radio, for example "200 ms, pitch -3, timbre 0"; pitch and timbre
     * are truncated to ints.
     */
    private String getVoicesmithSummary() {
        return String.format("%d ms, pitch %d, timbre %d", getDelay(), (int) getPitch(), (int) getTimbre());
    }

    /**
     * Builds the speed choices from two parallel lists; each radio cell stores its list index as
     * its tag, and the click handler maps that index back to the speed level.
     */
    private void showRecordSpeedSheet(Context context) {
        if (context == null) {
            return;
        }

        final ArrayList<String> itemNames = new ArrayList<>();
        final ArrayList<Integer> itemValues = new ArrayList<>();

        itemNames.add(LocaleController.getString(R.string.VeryLowVeryThick));
        itemValues.add(1);

        itemNames.add(LocaleController.getString(R.string.LowThick));
        itemValues.add(2);

        itemNames.add(LocaleController.getString(R.string.HighThin));
        itemValues.add(3);

        itemNames.add(LocaleController.getString(R.string.VeryHighVeryThin));
        itemValues.add(4);

        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout dialogCell = new FrameLayout(context);
        linearLayout.addView(dialogCell);
        HeaderCell cell_ = new HeaderCell(context, Theme.key_dialogTextBlue2, 23, 15, false);
        cell_.setHeight(47);
        cell_.setText(LocaleController.getString(R.string.FasterOrSlower));
        dialogCell.addView(cell_);

        for (int a = 0; a < itemNames.size(); a++) {
            RadioColorCell cell = new RadioColorCell(context);
            cell.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4), 0);
            cell.setTag(a);
            cell.setCheckColor(Theme.getColor(Theme.key_radioBackground), Theme.getColor(Theme.key_dialogRadioBackgroundChecked));
            // The Integer level is unboxed and compared exactly with the float speed, so only
            // values such as 2.0 mark a radio as checked.
            cell.setTextAndValue(itemNames.get(a), getSpeed() == itemValues.get(a));
            linearLayout.addView(cell);
            cell.setOnClickListener(v -> {
                Integer which = (Integer) v.getTag();
                // Saving happens on the first tap, with no separate save button.
                setSpeed(itemValues.get(which));
                // The list refresh waits 300 ms while the sheet is dismissed right away.
                AndroidUtilities.runOnUIThread(() -> {
                    listView.adapter.update(true);
                }, 300);
                builder.getDismissRunnable().run();
            });
        }

        builder.setCustomView(linearLayout);
        showDialog(builder.create());
    }

    /**
     * Offers transpose values 0 to 12 on a picker; nothing is written until the save text is
     * tapped.
     */
    private void showModulationSheet(Context context) {
        if (context == null) {
            return;
        }

        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout dialogCell = new FrameLayout(context);
        linearLayout.addView(dialogCell);
        HeaderCell cell = new HeaderCell(context, Theme.key_dialogTextBlue2, 23, 15, false);
        cell.setHeight(47);
        cell.setText(LocaleController.getString(R.string.Modulation));
        dialogCell.addView(cell);

        NumberPicker numberPicker = new NumberPicker(context);
        numberPicker.setGravity(Gravity.CENTER_HORIZONTAL);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(12);
        // The stored transpose is truncated to an int before it becomes the picker's start value.
        numberPicker.setValue((int) getTranspose());

        TextView textView = new TextView(context);
        textView.setEnabled(true);
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setAllCaps(true);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(LocaleController.getString(R.string.Save));
        linearLayout.addView(numberPicker, LayoutHelper.createLinear(100, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 0, 20, 0, 20));

        textView.setOnClickListener(v -> {
            // The int from the picker is widened to float for setTranspose.
            setTranspose(numberPicker.getValue());
            AndroidUtilities.runOnUIThread(() -> {
                listView.adapter.update(true);
            }, 300);
            builder.getDismissRunnable().run();
        });

        builder.setCustomView(linearLayout);
        showDialog(builder.create());
    }

    /**
     * Shows a picker of step indices for any integer range and passes the chosen value to setter.
     * For delay, min 0, max 1000 and step 50 give steps 20, so the picker runs 0 to 20; for pitch,
     * -12 to 12 by 1 gives 24 steps.
     */
    private void showIntegerSheet(Context context, String title, int min, int max, int step, int currentValue, IntSetter setter) {
        if (context == null) {
            return;
        }

        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout dialogCell = new FrameLayout(context);
        linearLayout.addView(dialogCell);
        HeaderCell cell = new HeaderCell(context, Theme.key_dialogTextBlue2, 23, 15, false);
        cell.setHeight(47);
        cell.setText(title);
        dialogCell.addView(cell);

        // The picker shows step indices; the real value is min + index * step
        int steps = (max - min) / step;
        NumberPicker numberPicker = new NumberPicker(context);
        numberPicker.setGravity(Gravity.CENTER_HORIZONTAL);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(steps);
        // The start index is clamped into 0..steps; a stored delay of 275 gives index 275 / 50 =
        // 5, so saving without moving the picker writes 0 + 5 * 50 = 250, and a value below min
        // lands on index 0.
        numberPicker.setValue(Math.max(0, Math.min(steps, (currentValue - min) / step)));

        TextView textView = new TextView(context);
        textView.setEnabled(true);
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setAllCaps(true);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(LocaleController.getString(R.string.Save));
        linearLayout.addView(numberPicker, LayoutHelper.createLinear(100, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 0, 20, 0, 20));

        textView.setOnClickListener(v -> {
            // Maps the index back to a value, for example pitch index 9 becomes -12 + 9 * 1 = -3.
            setter.set(min + numberPicker.getValue() * step);
            AndroidUtilities.runOnUIThread(() -> {
                listView.adapter.update(true);
            }, 300);
            builder.getDismissRunnable().run();
        });

        builder.setCustomView(linearLayout);
        showDialog(builder.create());
    }

    /**
     * Int callback for showIntegerSheet; setDelay fits it directly, while setPitch and setTimbre
     * take floats and are wrapped in lambdas that widen the value.
     */
    private interface IntSetter {
        void set(int value);
    }

}
