// Stand-in for the host's BaseFragment: a screen that ActionBarLayout creates, shows and pops.
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import android.widget.FrameLayout;
import org.telegram.messenger.AccountInstance;
import org.telegram.tgnet.ConnectionsManager;
import android.content.res.Configuration;

public abstract class BaseFragment {

    protected View fragmentView;
    protected ActionBar actionBar;
    protected ActionBarLayout parentLayout;
    protected Bundle arguments;
    protected int currentAccount = UserConfig.selectedAccount;
    protected Dialog visibleDialog;

    public BaseFragment() {
    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public View createView(Context context) {
        return null;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    protected ActionBar createActionBar(Context context) {
        return new ActionBar(context);
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
    }

    public void onResume() {
        isPaused = false;
    }

    public void onPause() {
        // Only the flag changes here; the host's onPause also dismisses a showing dialog when
        // dismissDialogOnPause allows it.
        isPaused = true;
    }

    public boolean onBackPressed() {
        return true;
    }

    public void setParentLayout(ActionBarLayout layout) {
        parentLayout = layout;
    }

    public ActionBarLayout getParentLayout() {
        return parentLayout;
    }

    public Activity getParentActivity() {
        return parentLayout != null ? parentLayout.getParentActivity() : null;
    }

    public Context getContext() {
        return getParentActivity();
    }

    public Theme.ResourcesProvider getResourceProvider() {
        return null;
    }

    public int getThemedColor(int key) {
        return Theme.getColor(key, getResourceProvider());
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(currentAccount);
    }

    public boolean presentFragment(BaseFragment fragment) {
        return parentLayout != null && parentLayout.presentFragment(fragment);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    public void finishFragment() {
        if (parentLayout != null) {
            parentLayout.closeFragment(this);
        }
    }

    public void removeSelfFromStack() {
        // Same as finishing here, so the screen below is shown when this one is on top; the host's
        // version only drops it from the stack.
        finishFragment();
    }

    public Dialog showDialog(Dialog dialog) {
        return showDialog(dialog, null);
    }

    public Dialog showDialog(Dialog dialog, DialogInterface.OnDismissListener onDismissListener) {
        if (dialog == null || getParentActivity() == null) {
            return null;
        }
        // An earlier dialog stays open here, whereas the host dismisses it before showing the new
        // one and refuses while screens are changing.
        visibleDialog = dialog;
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(d);
            }
            if (visibleDialog == d) {
                visibleDialog = null;
            }
        });
        dialog.show();
        return dialog;
    }

    public Dialog getVisibleDialog() {
        return visibleDialog;
    }

    private static int lastClassGuid;
    /**
     * Counted from 1 per process here; the host takes it from
     * ConnectionsManager.generateClassGuid().
     */
    protected int classGuid = ++lastClassGuid;
    protected Theme.ResourcesProvider resourceProvider;

    public int getClassGuid() {
        return classGuid;
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(currentAccount);
    }

    protected boolean hasOwnBackground;
    protected boolean isPaused = true;

    public boolean isPaused() {
        return isPaused;
    }

    /** The host's back handling with the "invoked" flag; by default it is the plain one. */
    public boolean onBackPressed(boolean invoked) {
        return onBackPressed();
    }

    public void onBecomeFullyVisible() {
    }

    public void onBecomeFullyHidden() {
    }

    /** Called when the activity saves its state, to keep what the screen needs when recreated. */
    public void saveSelfArgs(Bundle args) {
    }

    /** Called with the saved state before a recreated screen is created. */
    public void restoreSelfArgs(Bundle args) {
    }

    public boolean isLightStatusBar() {
        return false;
    }

    public boolean isSupportEdgeToEdge() {
        return false;
    }

    public boolean drawEdgeNavigationBar() {
        return true;
    }

    public FrameLayout getLayoutContainer() {
        return parentLayout;
    }

    public AccountInstance getAccountInstance() {
        return AccountInstance.getInstance(currentAccount);
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public org.telegram.messenger.LocationController getLocationController() {
        return org.telegram.messenger.LocationController.getInstance(currentAccount);
    }

    public boolean isSwipeBackEnabled(android.view.MotionEvent event) {
        return true;
    }

    public java.util.ArrayList<ThemeDescription> getThemeDescriptions() {
        return new java.util.ArrayList<>();
    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
    }

    public int getNavigationBarColor() {
        return Theme.getColor(Theme.key_windowBackgroundGray);
    }

    public void setNavigationBarColor(int color) {
        Activity activity = getParentActivity();
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    public void resumeDelayedFragmentAnimation() {
    }

    public void onTransitionAnimationStart(boolean isOpen, boolean backward) {
    }

    public boolean needDelayOpenAnimation() {
        return false;
    }

    /** True while the screen is shown as a preview (the host's long-press peek); never here. */

    protected boolean inPreviewMode;

    public void setVisibleDialog(Dialog dialog) {
        visibleDialog = dialog;
    }

    public org.telegram.messenger.SendMessagesHelper getSendMessagesHelper() {
        return org.telegram.messenger.SendMessagesHelper.getInstance(currentAccount);
    }

    /** Whether the dialog is closed when the screen pauses. */
    public boolean dismissDialogOnPause(Dialog dialog) {
        return true;
    }

    public void dismissCurrentDialog() {
        if (visibleDialog != null) {
            visibleDialog.dismiss();
            visibleDialog = null;
        }
    }

    /** The host hands a result of startActivityForResult to the fragment that asked. */
    public void onActivityResultFragment(int requestCode, int resultCode, android.content.Intent data) {
    }

    public void startActivityForResult(android.content.Intent intent, int requestCode) {
        if (getParentActivity() != null) {
            getParentActivity().startActivityForResult(intent, requestCode);
        }
    }

    /** Whether a swipe may begin to close the screen. */
    public boolean canBeginSlide() {
        return true;
    }
}
