/*
 * Runs a multi-page form for posting a marketplace listing inside a ViewPager2 whose page
 * positions updateRow recomputes from the chosen category and the nodes cached for it. Picking
 * "general" leads straight to the image/title/price page and then the review page. Any other
 * category first requests a root node and traversal steps from ShopDataController. Those replies
 * arrive through NotificationCenter and add a root node page plus one page per loaded child node.
 * Choices and field values collect in bodyMap, which the review page shows and listProduct submits
 * with the chosen images. Each change to the page set runs updateRow, then notifyDataSetChanged,
 * then a page switch posted 200 ms later.
 */
package plus.marketplace.listing;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.VideoEditedInfo;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.EmptyCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.ChatAttachAlert;
import org.telegram.ui.Components.ContextProgressView;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.VerticalPositionAutoAnimator;
import org.telegram.ui.PhotoViewer;

import plus.analyatics.AnalyticsInstance;
import plus.helpers.LogManager;
import plus.marketplace.cells.TextItemCategoryCell;
import plus.marketplace.cells.TextItemCell;
import plus.marketplace.component.TransversalStepView;
import plus.marketplace.component.slides.PackageListPage;
import plus.marketplace.ProductDetailActivity;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.listing.comp.CategoryView;
import plus.marketplace.listing.comp.ImageTitlePriceLayout;
import plus.marketplace.listing.comp.InputImageLayout;
import plus.marketplace.listing.comp.NodeItemView;
import plus.marketplace.listing.comp.ReviewPage;
import plus.net.APIError;

public class ProductListActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {


    /**
     * Position of the category page; updateRow resets pageCount to 0 and assigns this first, so it
     * is always 0.
     */
    private int categoryPage;

    /**
     * Category chosen on the category page; while it is null, updateRow builds only the category
     * page, so pageCount is 1.
     */
    private String currentCategory;

    /**
     * Number of pages counted by the last updateRow; PageAdapter.getItemCount returns it directly.
     */
    private int pageCount;
    private PageAdapter pageAdapter;
    private ViewPager2 viewPager;
    private TransversalStepView transversalStepView;
    private FrameLayout bottomLayout;
    private TextView acceptTextView;
    private ContextProgressView progressViewButton;
    /**
     * Slide animation of the bottom button; animateNavButton replaces it on each change and its
     * cancel listener sets it to null.
     */
    private AnimatorSet showDoneAnimation = new AnimatorSet();

    /**
     * Drives bottomLayout's vertical offset: 0 when the button is shown, 70dp when it is hidden
     * below the screen.
     */
    private VerticalPositionAutoAnimator floatingAutoAnimator;
    private FrameLayout floatingButtonContainer;
    /**
     * Cross-fade between the button label and the progress spinner, run by showEditDoneProgress.
     */
    private AnimatorSet doneItemAnimation;
    /**
     * Last requested visibility of the bottom button; animateNavButton returns early when asked
     * for the same state, which makes repeated pagerSelected calls harmless.
     */
    private boolean doneButtonVisible;

    /**
     * Ids of pending ShopDataController requests; each load adds its id, the matching notification
     * removes it by value, and onFragmentDestroy cancels whatever is left.
     */
    private final ArrayList networkRequests = new ArrayList<>();

    // state
    private final HashMap loadingStepMap = new HashMap();
    /**
     * This and the maps around it are keyed by category for traversal steps: the map above marks a
     * load in flight, this one records whether the last load succeeded (true) or failed (false),
     * and getSteps reads all three.
     */
    private final HashMap loadEDStepMap = new HashMap();
    /**
     * Category to the Step list from the last successful traversal load; only
     * nodeTransversalLoaded writes it.
     */
    private final HashMap stepsHashMap = new HashMap();
    /**
     * Category to an in-flight flag, so getNodes does not send a second loadNodes while one is
     * pending.
     */
    private final HashMap loadingCategoryNodeMap = new HashMap();
    /**
     * Category to its root node; updateRow adds a node page only when this map has an entry for
     * currentCategory.
     */
    private final HashMap categoryToNodeMap = new HashMap();
    /**
     * Category to the ordered list of loaded child nodes, one page each after the root node page;
     * nodesChildrenLoaded appends to it and nothing here removes entries.
     */
    public final HashMap childrenNodes = new HashMap();
    /**
     * Node-value id to an in-flight flag, guarding loadNodeChildren the same way
     * loadingCategoryNodeMap guards loadNodes.
     */
    private final HashMap loadingNodeChildrenNodeMap = new HashMap();
    /**
     * Node-value id (the id passed to getChildrenNodes) to its child node; only children with
     * non-empty node_values are stored.
     */
    private final HashMap categoryToChildrenNodeMap = new HashMap();
    /**
     * bodyMap key to the node values of the page where that key's value was picked.
     */
    public final HashMap keyToNodeValues = new HashMap();


    /**
     * The image/title/price page, set when view type 2 is created and null until then; validation,
     * review data and listProduct read images and rows from it.
     */
    private ImageTitlePriceLayout imageInputView;
    public InputImageLayout imageLayout;

    /**
     * Positions of child-node pages, in the order of childrenNodes for the current category.
     */
    private final ArrayList nodesPage = new ArrayList<Integer>();
    /**
     * Position of the root node page, or -1 when the category has no cached root node.
     */
    private int nodePage;
    /**
     * Child-node page position to node_id; nodeidToPage below is its inverse and is used to jump
     * to a newly added page.
     */
    private final HashMap pageToNodeId = new HashMap<Integer, Integer>();
    private final HashMap nodeidToPage = new HashMap<Integer, Integer>();
    /**
     * Position of the image page, or -1 when no category is set or a non-general category has no
     * root node yet.
     */
    private int imagePage;
    /**
     * Position of the review page, always the last page when present; -1 otherwise.
     */
    private int reviewPage;
    /**
     * Attach sheet for photos and camera, created lazily by createChatAttachView and torn down in
     * createView and onFragmentDestroy.
     */
    private ChatAttachAlert chatAttachAlert;
    /**
     * File path of the camera output or of the last scaled image; saveSelfArgs and restoreSelfArgs
     * keep it across recreation so a returning camera result can still find the file.
     */
    public String currentPicturePath;
    /**
     * Slide animation of the step strip; its end listener sets this back to null.
     */
    private AnimatorSet filtersViewAnimator;
    /**
     * Form values sent with the listing: "price", "title", "description" from the image page plus
     * node keys from node pages; cleared when a category is picked and after a successful listing.
     */
    private final Map bodyMap = new HashMap<String, String>();
    /**
     * Latest ReviewPage built by the adapter; the bottom button pushes category, package and form
     * data into it.
     */
    private ReviewPage reviewPage1;
    /**
     * Category cell showing a spinner while its nodes load; nodesLoaded stops that spinner.
     */
    private TextItemCategoryCell currentCategoryCell;
    /**
     * Node-value cell showing a spinner while its children load; nodesChildrenLoaded stops that
     * spinner.
     */
    private TextItemCell currnetTextItemCell;
    /**
     * True from listProduct until didProductListed arrives, so repeated taps on the review page
     * send only one listing.
     */
    private boolean listingProduct;
    /**
     * This and the next two positions are reset to -1 by updateRow and are left there on every
     * path through it.
     */
    private int packagePage;
    private int allPackagePage;
    private int walletPage;
    /**
     * Package page built for view type 6 or 7, used as the target of the shake when no package is
     * selected.
     */
    private PackageListPage packageListPage;
    /**
     * Package chosen on a package page; while it is null, the bottom button refuses to leave a
     * package page.
     */
    private Integer selectedPacakgeId;
    ArrayList allPackages = new ArrayList<>();

    /**
     * The bundle is passed unchanged to BaseFragment as the fragment's arguments.
     */
    public ProductListActivity(Bundle add) {
        super(add);
    }

    /**
     * Registers for the seven notifications handled in didReceivedNotification and builds the
     * initial page layout before any view exists; with no category yet that is only the category
     * page.
     */
    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.nodeTransversalLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.nodesLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.nodesChildrenLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.didProductListed);
        getNotificationCenter().addObserver(this, NotificationCenter.draftProductsLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.didMyPackagerLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.didAllPackageLoaed);

        updateRow();
        return true;
    }

    /**
     * Removes the same seven observers registered in onFragmentCreate, cancels every pending
     * request in one call and destroys the attach sheet.
     */
    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.nodeTransversalLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.nodesLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.nodesChildrenLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.didProductListed);
        getNotificationCenter().removeObserver(this, NotificationCenter.draftProductsLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.didMyPackagerLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.didAllPackageLoaed);

        if (!networkRequests.isEmpty()) {
            ShopDataController.getInstance(currentAccount).cancelRequest(networkRequests);
        }

        if (chatAttachAlert != null) {
            chatAttachAlert.dismissInternal();
            chatAttachAlert.onDestroy();
        }

        super.onFragmentDestroy();
    }

    public TransversalStepView getTransversalStepView() {
        return transversalStepView;
    }

    /**
     * Rebuilds every page position from currentCategory and the node caches, resetting optional
     * pages to -1 first. For "general" the pages are category 0, image 1, review 2 (pageCount 3).
     * For a category with a root node and children with node_id 5 and 9 they are category 0, root
     * node 1, children 2 and 3 (pageToNodeId {2:5, 3:9}), image 4, review 5 (pageCount 6). Without
     * a cached root node only page 0 exists. The result of hasMyPackage is not used.
     */
    private void updateRow() {
        pageCount = 0;
        imagePage = -1;
        reviewPage = -1;
        nodePage = -1;
        packagePage = -1;
        allPackagePage = -1;
        walletPage = -1;
        nodeidToPage.clear();
        pageToNodeId.clear();
        nodesPage.clear();

        categoryPage = pageCount++;

        if (currentCategory != null) {
            if (currentCategory.equals("general")) {
                imagePage = pageCount++;
                hasMyPackage();
                walletPage = -1;
                allPackagePage = -1;
                reviewPage = pageCount++;
            } else {
                // No image or review page is added until the root node for this category has
                // loaded.
                ShopDataSerializer.Node node = (ShopDataSerializer.Node) categoryToNodeMap.get(currentCategory);
                if (node != null) {
                    nodePage = pageCount++;
                    ArrayList<ShopDataSerializer.Node> childrenNodes = (ArrayList<ShopDataSerializer.Node>) this.childrenNodes.get(currentCategory);
                    // Child pages take consecutive positions right after the root node page, in
                    // the order their nodes were appended.
                    if (childrenNodes != null) {
                        for (int i = 0; i < childrenNodes.size(); i++) {
                            ShopDataSerializer.Node n = childrenNodes.get(i);
                            int p = pageCount++;
                            nodesPage.add(p);
                            pageToNodeId.put(p, n.node_id);
                            nodeidToPage.put(n.node_id, p);
                        }
                    }
                    imagePage = pageCount++;
                    hasMyPackage();
                    allPackagePage = -1;
                    reviewPage = pageCount++;
                }
            }
        }
    }

    /**
     * Called from both onPageSelected and onPageScrolled, and does nothing until the pager has
     * settled (offset 0), so one settled page can trigger it twice. The category page hides the
     * step strip and bottom button. A child node page refreshes itself, marks its step and shows
     * the strip. The image and review pages show the button with the matching label. The root node
     * page matches no branch and leaves the UI as it is.
     */
    private void pagerSelected(int position, int positionOffsetPixels) {
        if (positionOffsetPixels != 0) {
            return;
        }

        LogManager.d("pager seleected called  " + position);

        if (position == categoryPage && positionOffsetPixels == 0) {
            updateFiltersView(false, true);
            animateNavButton(false, true);
        } else if (nodesPage.contains(position) && positionOffsetPixels == 0) {
            View view = getCurrentView(position);
            if (view instanceof NodeItemView) {
                ((NodeItemView) view).onShow();
            }

            ArrayList<ShopDataSerializer.Step> steps = getSteps(currentCategory);
            if (steps != null && !steps.isEmpty()) {
                // The step index is the page position minus one, so the root node page at 1 maps
                // to step 0 and the first child page at 2 maps to step 1.
                transversalStepView.setSelectedIndex(position - 1);
                updateFiltersView(true, true);
            }
            animateNavButton(false, true);
        } else if (position == imagePage || position == reviewPage) {
            updateFiltersView(false, true);
            animateNavButton(true, true);
            if (position == imagePage) {
                acceptTextView.setText(LocaleController.getString("HuluAcceptTextViewContinue", R.string.HuluAcceptTextViewContinue).toUpperCase());
            } else {
                acceptTextView.setText(LocaleController.getString("HuluPost", R.string.HuluPost).toUpperCase());
            }

            // getCurrentView returns null when the review page's holder is not yet laid out; in
            // that case nothing is filled here, and the bottom button fills the page before moving
            // to it.
            if (position == reviewPage) {
                View currentView = getCurrentView(position);
                if (currentView instanceof ReviewPage) {
                    ((ReviewPage) currentView).setData(bodyMap, imageInputView.getImageInputs());
                }
            }
        }
    }

    @Override
    public View createView(Context context) {

        // Drops an attach sheet left from an earlier view; errors while dismissing are ignored so
        // onDestroy still runs.
        if (chatAttachAlert != null) {
            try {
                if (chatAttachAlert.isShowing()) {
                    chatAttachAlert.dismiss();
                }
            } catch (Exception e) {

            }
            chatAttachAlert.onDestroy();
            chatAttachAlert = null;
        }

        actionBar.setCastShadows(true);
        actionBar.setTitle("Post");
        actionBar.setBackButtonImage(R.drawable.msg_cancel);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

            @Override
            public void onItemClick(int id) {
                // Back/cancel icon press; checkDiscard returns true when it has shown the discard
                // dialog, and that dialog then decides whether to finish.
                if (id == -1) {
                    if (checkDiscard()) {
                        return;
                    }
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;

        viewPager = new ViewPager2(context);

        pageAdapter = new PageAdapter(context);
        viewPager.setAdapter(pageAdapter);
        // Swiping is disabled, so the user can change pages only through setCurrentItem calls in
        // this class; an offscreen limit of 1 keeps neighbouring pages bound so getCurrentView can
        // find them.
        viewPager.setUserInputEnabled(false);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setOffscreenPageLimit(1);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                pagerSelected(position, 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pagerSelected(position, positionOffsetPixels);
            }
        });

        frameLayout.addView(viewPager, LayoutHelper.createFrame(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        // The step strip starts 60dp above the top and invisible; updateFiltersView slides it down
        // and moves the pager down by the same 60dp.
        transversalStepView = new TransversalStepView(context);
        transversalStepView.setBackgroundColor(getThemedColor(Theme.key_dialogBackground));
        frameLayout.addView(transversalStepView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        transversalStepView.setTranslationY(-AndroidUtilities.dp(60));

        transversalStepView.setVisibility(View.INVISIBLE);

        // Recomputes the page set once the pager exists; the adapter is already attached and reads
        // pageCount directly.
        updateRow();

        bottomLayout = new FrameLayout(context);
        bottomLayout.setBackgroundDrawable(Theme.createSelectorWithBackgroundDrawable(Theme.getColor(Theme.key_passport_authorizeBackground), Theme.getColor(Theme.key_passport_authorizeBackgroundSelected)));
        // Acts according to the current page. On a package page it needs a selected package, fills
        // the review page and moves to it; that branch does not return, so the image checks below
        // run afterwards. On the review page it starts the listing. Otherwise it requires at least
        // one uploaded image and non-empty price and title in bodyMap before moving to the review
        // page.
        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View view = getCurrentView(viewPager.getCurrentItem());

                if (view instanceof PackageListPage) {

                    if (selectedPacakgeId == null) {
                        AlertsCreator.showSimpleToast(ProductListActivity.this, LocaleController.getString("HuluSelectPackage", R.string.HuluSelectPackage)).show();
                        handleValidationFailure(packageListPage);
                        return;
                    }

                    updateRow();
                    reviewPage1.setCategory(currentCategory);
                    reviewPage1.setSelectedPackage(selectedPacakgeId);
                    reviewPage1.setData(bodyMap, imageInputView.getImageInputs());
                    if (pageAdapter != null) {
                        pageAdapter.notifyDataSetChanged();
                    }
                    viewPager.setCurrentItem(reviewPage);
                } else if (view instanceof ReviewPage) {
                    showEditDoneProgress(true, true);
                    listProduct();
                    return;
                }

                // Price is checked before title, so only the first missing field is shaken.
                if (imageInputView != null && imageInputView.hasAtListOneUploadedImage()) {
                    if (isFieldEmpty("price", imageInputView.priceInputRow)) {
                        return;
                    }
                    if (isFieldEmpty("title", imageInputView.titleInputRow)) {
                        return;
                    }
                } else {
                    // With no image, shakes the image input row; if the image page was never
                    // created, the device only vibrates.
                    handleValidationFailure(imageInputView != null ? imageInputView.findViewByPos(imageInputView.imageInputRow) : null);
                    return;
                }

                // Same order as elsewhere: recompute pages, refresh the adapter, then switch to
                // the review page 200 ms later.
                AndroidUtilities.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {

                        updateRow();

                        if (pageAdapter != null) {
                            pageAdapter.notifyDataSetChanged();
                        }
                        viewPager.setCurrentItem(reviewPage);
                    }
                }, 200);
            }
        });

        acceptTextView = new TextView(context);
        acceptTextView.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        acceptTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_check, 0, 0, 0);
        acceptTextView.setTextColor(Theme.getColor(Theme.key_avatar_text));
        // Initial label only; pagerSelected replaces it with the localized continue or post text
        // once the image or review page settles.
        acceptTextView.setText("Continue".toUpperCase());
        acceptTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        acceptTextView.setGravity(Gravity.CENTER);
        acceptTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        bottomLayout.addView(acceptTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

        // Hidden until showEditDoneProgress(true, ...) swaps it in for the label during a listing
        // request.
        progressViewButton = new ContextProgressView(context, 0);
        progressViewButton.setVisibility(View.INVISIBLE);
        bottomLayout.addView(progressViewButton, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        floatingButtonContainer = new FrameLayout(context);
        floatingButtonContainer.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        floatingButtonContainer.setVisibility(doneButtonVisible ? View.VISIBLE : View.GONE);



        // The animator's Y offset moves bottomLayout; animateNavButton animates it between 0 and
        // 70dp.
        floatingAutoAnimator = VerticalPositionAutoAnimator.attach(bottomLayout);



        frameLayout.addView(bottomLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));

        // The button stays hidden until the image or review page settles and animateNavButton
        // shows it.
        bottomLayout.setVisibility(View.GONE);

        return fragmentView;
    }

    /**
     * Checks the value stored in bodyMap under key, not the text in the row, so text reaches this
     * check only through the image page's onPriceSet and onTitleSet callbacks. Returns true and
     * shakes the row at position field when the value is null or empty. The caller must make sure
     * imageInputView is non-null.
     */
    private boolean isFieldEmpty(String key, int field) {
        Object val = bodyMap.get(key);
        if (val == null || TextUtils.isEmpty(val.toString())) {
            handleValidationFailure(imageInputView.findViewByPos(field));
            return true;
        }
        return false;
    }

    /**
     * Vibrates for 200 ms and shakes view when it is non-null; needs an attached parent activity.
     */
    private void handleValidationFailure(View view) {
        Vibrator v = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) v.vibrate(200);
        if (view != null) {
            AndroidUtilities.shakeView(view);
        }
    }

    /**
     * Slides the bottom button in or out, starting from the current offset, so a reversed
     * animation continues from where the last one stopped. Example: showing from hidden sets the
     * offset to 70dp, makes the button visible and animates to 0 over 200 ms; alpha is 1 -
     * offset/70dp, so it is 0.5 at 35dp. Hiding animates to 70dp over 150 ms and sets GONE at the
     * end. Without animation it jumps to the final state.
     */
    private void animateNavButton(final boolean show, boolean animated) {
        if (doneButtonVisible == show) {
            return;
        }
        if (showDoneAnimation != null) {
            if (animated) {
                // Removing listeners before cancel stops the old animation's end callback from
                // hiding the button after a new show has begun.
                showDoneAnimation.removeAllListeners();
            }
            showDoneAnimation.cancel();
        }
        doneButtonVisible = show;

        if (animated) {
            showDoneAnimation = new AnimatorSet();
            if (show) {
                if (bottomLayout.getVisibility() != View.VISIBLE) {
                    floatingAutoAnimator.setOffsetY(AndroidUtilities.dpf2(70f));
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                ValueAnimator va = ValueAnimator.ofFloat(floatingAutoAnimator.getOffsetY(), 0f);
                va.addUpdateListener(animation -> {
                    float f = (float) animation.getAnimatedValue();
                    floatingAutoAnimator.setOffsetY(f);
                    bottomLayout.setAlpha(1f - f / AndroidUtilities.dpf2(70f));
                });
                showDoneAnimation.play(va);
            } else {
                ValueAnimator va = ValueAnimator.ofFloat(floatingAutoAnimator.getOffsetY(), AndroidUtilities.dpf2(70f));
                va.addUpdateListener(animation -> {
                    float f = (float) animation.getAnimatedValue();
                    floatingAutoAnimator.setOffsetY(f);
                    bottomLayout.setAlpha(1f - f / AndroidUtilities.dpf2(70f));
                });
                showDoneAnimation.play(va);
            }
            showDoneAnimation.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The equals check ignores callbacks from animations that have since been
                    // replaced.
                    if (showDoneAnimation != null && showDoneAnimation.equals(animation)) {
                        if (!show) {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (showDoneAnimation != null && showDoneAnimation.equals(animation)) {
                        showDoneAnimation = null;
                    }
                }
            });
            showDoneAnimation.setDuration(show ? 200 : 150);
            showDoneAnimation.setInterpolator(show ? AndroidUtilities.decelerateInterpolator : AndroidUtilities.accelerateInterpolator);
            showDoneAnimation.start();
        } else {
            if (show) {
                bottomLayout.setVisibility(View.VISIBLE);
                floatingAutoAnimator.setOffsetY(0);
            } else {
                bottomLayout.setVisibility(View.GONE);
                floatingAutoAnimator.setOffsetY(AndroidUtilities.dpf2(70f));
            }
        }
    }

    /**
     * With show true, disables the button, shrinks the label to 0.1 scale and alpha 0 while the
     * spinner grows to full, then makes the label INVISIBLE at the end; show false does the
     * reverse. Any running cross-fade is cancelled first, and nothing happens before createView
     * has built the label.
     */
    private void showEditDoneProgress(final boolean animate, boolean show) {
        if (doneItemAnimation != null) {
            doneItemAnimation.cancel();
        }
        if (acceptTextView == null) {
            return;
        }
        doneItemAnimation = new AnimatorSet();
        if (show) {
            progressViewButton.setVisibility(View.VISIBLE);
            bottomLayout.setEnabled(false);
            doneItemAnimation.playTogether(ObjectAnimator.ofFloat(acceptTextView, View.SCALE_X, 0.1f), ObjectAnimator.ofFloat(acceptTextView, View.SCALE_Y, 0.1f), ObjectAnimator.ofFloat(acceptTextView, View.ALPHA, 0.0f), ObjectAnimator.ofFloat(progressViewButton, View.SCALE_X, 1.0f), ObjectAnimator.ofFloat(progressViewButton, View.SCALE_Y, 1.0f), ObjectAnimator.ofFloat(progressViewButton, View.ALPHA, 1.0f));
        } else {
            acceptTextView.setVisibility(View.VISIBLE);
            bottomLayout.setEnabled(true);
            doneItemAnimation.playTogether(ObjectAnimator.ofFloat(progressViewButton, View.SCALE_X, 0.1f), ObjectAnimator.ofFloat(progressViewButton, View.SCALE_Y, 0.1f), ObjectAnimator.ofFloat(progressViewButton, View.ALPHA, 0.0f), ObjectAnimator.ofFloat(acceptTextView, View.SCALE_X, 1.0f), ObjectAnimator.ofFloat(acceptTextView, View.SCALE_Y, 1.0f), ObjectAnimator.ofFloat(acceptTextView, View.ALPHA, 1.0f));
        }
        doneItemAnimation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is changed only when the finishing animation is still the current
                // one, so a cancelled fade does not hide the view a newer fade shows.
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

    /**
     * ViewPager2's first child is its internal RecyclerView; the method returns the bound page for
     * position, or null when that page is not laid out.
     */
    private View getCurrentView(int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) viewPager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        if (holder != null) {
            return holder.itemView;
        }
        return null;
    }

    /**
     * Returns false only when isHasNotAnyChanges reports no changes, letting the caller finish at
     * once. Otherwise it shows a dialog whose positive button finishes the fragment and returns
     * true. Because isHasNotAnyChanges returns false, the dialog is shown on every close press.
     */
    private boolean checkDiscard() {
        if (isHasNotAnyChanges()) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setPositiveButton(LocaleController.getString("HuluPassportDiscard", R.string.HuluPassportDiscard), (dialog, which) -> finishFragment());
        builder.setPositiveButton(LocaleController.getString("HuluPassportDiscard", R.string.HuluPassportDiscard), (dialogInterface, i) -> finishFragment());
        builder.setNegativeButton(LocaleController.getString("HuluCancel", R.string.HuluCancel), null);
        builder.setTitle(LocaleController.getString("HuluPassportDiscard", R.string.HuluPassportDiscard));
        builder.setMessage(LocaleController.getString("HuluPassportDiscardChanges", R.string.HuluPassportDiscardChanges));
        showDialog(builder.create());
        return true;
    }

    /**
     * Returns false in every case, so checkDiscard treats the form as changed.
     */
    private boolean isHasNotAnyChanges() {
        return false;
    }

    /**
     * Resumes the attach sheet and rebinds all pages so node pages show current cache contents.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (chatAttachAlert != null) {
            chatAttachAlert.onResume();
        }
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chatAttachAlert != null) {
            chatAttachAlert.onPause();
        }
    }

    /**
     * The swipe-back gesture is disabled, so leaving goes through onBackPressed or the close icon.
     */
    @Override
    public boolean canBeginSlide() {
        return false;
    }

    /**
     * Moves to position 1, the page after the category page, when at least two pages exist.
     */
    public void setToFirstPage() {
        if (pageAdapter.getItemCount() >= 2) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * On any page after the first, back moves one page left after rebuilding the pages, and
     * returns false so the fragment stays open; for example back from review at 5 lands on the
     * image page at 4. Only on the category page is the event tracked and the fragment closed by
     * the base class.
     */
    @Override
    public boolean onBackPressed(boolean byUser) {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            if (position > 0) {
                updateRow();
                if (pageAdapter != null) {
                    pageAdapter.notifyDataSetChanged();
                }
                AndroidUtilities.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }, 200);
                return false;
            }
        }

        AnalyticsInstance.getInstance().trackLocalEvent("screen", "what-are-you-selling", "back", null);

        return super.onBackPressed(byUser);
    }

    /**
     * Each load reply carries success in args[0]. On success args[2] holds the data, and on
     * failure args[2] holds an APIError, except for didProductListed, which uses args[1]. The node
     * and traversal replies also carry their request id in args[3].
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

        // Both package notifications are received and ignored.
        if (id == NotificationCenter.didAllPackageLoaed) {

        } else if (id == NotificationCenter.didMyPackagerLoaded) {

        } else if (id == NotificationCenter.didProductListed) {
            // The spinner is restored to the label before either outcome is handled.
            showEditDoneProgress(false, false);
            boolean success = (boolean) args[0];
            listingProduct = false;
            if (success) {
                // On success the form is cleared and the product detail screen replaces this
                // fragment.
                bodyMap.clear();
                ShopDataSerializer.Product product = (ShopDataSerializer.Product) args[1];
                if (product != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("item_id", product.id);
                    bundle.putBoolean("show_success_listing", true);
                    presentFragment(new ProductDetailActivity(product, bundle), true);
                }
            } else {
                APIError err = (APIError) args[1];
                AlertsCreator.showSimpleAlert(this, LocaleController.getString("HuluError", R.string.HuluError), err.message()).show();
                AnalyticsInstance.getInstance().trackFailedListing("ProductListActivity.this " + err.message);
            }
        } else if (id == NotificationCenter.nodesLoaded) {
            // The node is stored under the category in the reply, but pages are rebuilt for
            // currentCategory, so a reply for a category the user has left is cached without
            // changing the pages. getSteps may start a traversal load here; if it does,
            // nodeTransversalLoaded fills the strip later.
            boolean success = (boolean) args[0];
            String category = (String) args[1];
            Integer req = (Integer) args[3];
            networkRequests.remove(req);
            loadingCategoryNodeMap.put(category, false);

            if (currentCategoryCell != null) {
                currentCategoryCell.showProgress(false);
            }

            if (success) {
                ShopDataSerializer.Node node = (ShopDataSerializer.Node) args[2];

                categoryToNodeMap.put(category, node);

                updateRow();
                if (pageAdapter != null) {
                    pageAdapter.notifyDataSetChanged();
                }
                ArrayList<ShopDataSerializer.Step> steps = getSteps(currentCategory);
                if (steps != null && !steps.isEmpty()) {
                    transversalStepView.clearSteps();
                    transversalStepView.setAllSteps(new ArrayList<>(steps));
                    transversalStepView.setSelectedIndex(viewPager.getCurrentItem() - 1);
                }

                // The strip is shown whether or not steps are available yet.
                updateFiltersView(true, true);

                AndroidUtilities.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        viewPager.setCurrentItem(nodePage);
                    }
                }, 200);


            } else {
                APIError err = (APIError) args[2];
                AlertsCreator.showSimpleToast(this, err.message).show();
            }
        } else if (id == NotificationCenter.nodesChildrenLoaded) {

            // A child with node values is cached under the node-value id, appended to the current
            // category's children and opened as a new page. An empty or null child means the chain
            // ends here, so the pages are rebuilt and the image page opens. Empty children are not
            // cached, so picking that value again sends a new request.
            boolean success = (boolean) args[0];
            Integer nodeId = (Integer) args[1];
            Integer req = (Integer) args[3];

            networkRequests.remove(req);
            loadingNodeChildrenNodeMap.put(nodeId, false);

            if (currnetTextItemCell != null) {
                currnetTextItemCell.showProgress(false);
            }

            if (success) {
                ShopDataSerializer.Node node = (ShopDataSerializer.Node) args[2];
                if (node != null && node.node_values != null && !node.node_values.isEmpty()) {
                    categoryToChildrenNodeMap.put(nodeId, node);
                    ArrayList<ShopDataSerializer.Node> childrenNodes = (ArrayList<ShopDataSerializer.Node>) this.childrenNodes.get(currentCategory);
                    if (childrenNodes == null) {
                        childrenNodes = new ArrayList<>();
                        this.childrenNodes.put(currentCategory, childrenNodes);
                    }
                    childrenNodes.add(node);

                    updateRow();
                    if (pageAdapter != null) {
                        pageAdapter.notifyDataSetChanged();
                    }

                    AndroidUtilities.runOnUIThread(() -> {
                        // Looked up by node_id, the key updateRow used when it placed the new
                        // child page.
                        Integer page = (Integer) nodeidToPage.get(node.node_id);
                        if (page != null && page != -1) {
                            viewPager.setCurrentItem(page);
                        }
                    }, 200);
                    return;
                }

                updateRow();
                if (pageAdapter != null) {
                    pageAdapter.notifyDataSetChanged();
                }

                AndroidUtilities.runOnUIThread(() -> {
                    viewPager.setCurrentItem(imagePage);
                }, 200);

            } else {
                APIError err = (APIError) args[2];
                AlertsCreator.showSimpleToast(this, err.message).show();
            }
        } else if (id == NotificationCenter.nodeTransversalLoaded) {
            // Steps are cached under the category in the reply; the strip is updated only when
            // that category is still current, with the selected step set to the current page minus
            // one.
            boolean success = (boolean) args[0];
            String category = (String) args[1];
            Integer req = (Integer) args[3];

            networkRequests.remove(req);
            loadingStepMap.put(category, false);

            if (success) {
                ArrayList<ShopDataSerializer.Step> allSteps = (ArrayList<ShopDataSerializer.Step>) args[2];
                stepsHashMap.put(category, allSteps);
                loadEDStepMap.put(category, true);
                if (Objects.equals(currentCategory, category)) {
                    transversalStepView.clearSteps();
                    transversalStepView.setAllSteps(new ArrayList<>(allSteps));
                    transversalStepView.setSelectedIndex(viewPager.getCurrentItem() - 1);
                    updateFiltersView(true, true);
                }
            } else {
                APIError err = (APIError) args[2];
                // Leaves no entry in stepsHashMap, so the next getSteps call for this category
                // sends a new request.
                loadEDStepMap.put(category, false);
                AlertsCreator.showSimpleToast(this, err.message).show();
            }
        }
    }

    /**
     * Returns the cached child for a node-value id, or null while it loads. On a miss with no
     * request in flight, starts loadNodeChildren and records the request id. The result arrives
     * later through nodesChildrenLoaded, which caches it under the same id.
     */
    public ShopDataSerializer.Node getChildrenNodes(int categoryId) {
        ShopDataSerializer.Node node = (ShopDataSerializer.Node) categoryToChildrenNodeMap.get(categoryId);
        if (node == null) {
            Boolean loading = (Boolean) loadingNodeChildrenNodeMap.get(categoryId);
            if (loading != null && loading) {
                return null;
            }
            loadingNodeChildrenNodeMap.put(categoryId, true);

            int req = ShopDataController.getInstance(currentAccount).loadNodeChildren(categoryId);
            networkRequests.add(req);
        }
        return node;
    }

    /**
     * Same pattern as getChildrenNodes for a category's root node: returns the cached node or
     * null, starts at most one loadNodes per category, and nodesLoaded delivers the reply.
     */
    public ShopDataSerializer.Node getNodes(String category) {
        ShopDataSerializer.Node node = (ShopDataSerializer.Node) categoryToNodeMap.get(category);
        if (node == null) {
            Boolean loading = (Boolean) loadingCategoryNodeMap.get(category);
            if (loading != null && loading) {
                return null;
            }
            loadingCategoryNodeMap.put(category, true);

            int req = ShopDataController.getInstance(currentAccount).loadNodes(category);
            networkRequests.add(req);
        }
        return node;
    }

    /**
     * Sends category, chosen images and bodyMap; the flag blocks further sends until
     * didProductListed resets it.
     */
    private void listProduct() {
        if (listingProduct) return;
        listingProduct = true;

        ShopDataController.getInstance(currentAccount).listProductV3(currentCategory, imageInputView.getImageInputs(), bodyMap);
    }

    /**
     * Returns cached steps, or null while starting or waiting for a load. Example: the first call
     * for a category sends loadTransversal and returns null; a second call before the reply
     * returns null without a new request; after success it returns the list. After a failure no
     * list is cached, so the next call requests again. An empty list is also reloaded when the
     * last load was marked failed.
     */
    private ArrayList<ShopDataSerializer.Step> getSteps(String category) {
        ArrayList<ShopDataSerializer.Step> steps = (ArrayList<ShopDataSerializer.Step>) stepsHashMap.get(category);
        Boolean editted = (Boolean) loadEDStepMap.get(category);
        if (steps == null || (steps.isEmpty() && editted != null && !editted)) {
            Boolean loadingTransverSal = (Boolean) loadingStepMap.get(category);
            if (loadingTransverSal != null && loadingTransverSal) {
                return null;
            }
            loadingStepMap.put(category, true);
            int req = ShopDataController.getInstance(currentAccount).loadTransversal(category);
            networkRequests.add(req);
            return null;
        }
        return steps;
    }

    /**
     * The strip's tag records its state (1 shown, null hidden), and the method returns early when
     * the state is unchanged. Enabling and, when hiding, update and clearCurrentFilters still run
     * on every call. When animated, the pager moves down 60dp while the strip slides from -60dp to
     * 0, both over 180 ms, or the reverse. A hidden strip is made INVISIBLE at the end.
     */
    private void updateFiltersView(boolean show, boolean animated) {
        if (!show) {
            transversalStepView.update();
            clearCurrentFilters();
        }
        transversalStepView.setEnabled(show);
        if (show && transversalStepView.getTag() != null || !show && transversalStepView.getTag() == null) {
            return;
        }
        transversalStepView.setTag(show ? 1 : null);
        // Cancelling runs the old end listener, which checks the tag already set for the new state
        // and so does not hide a strip that is being shown.
        if (filtersViewAnimator != null) {
            filtersViewAnimator.cancel();
        }
        if (animated) {
            if (show) {
                transversalStepView.setVisibility(View.VISIBLE);
            }
            filtersViewAnimator = new AnimatorSet();
            filtersViewAnimator.playTogether(ObjectAnimator.ofFloat(viewPager, View.TRANSLATION_Y, show ? AndroidUtilities.dp(60) : 0), ObjectAnimator.ofFloat(transversalStepView, View.TRANSLATION_Y, !show ? -AndroidUtilities.dp(60) : 0));
            filtersViewAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (transversalStepView.getTag() == null) {
                        transversalStepView.setVisibility(View.INVISIBLE);
                    }
                    filtersViewAnimator = null;
                }
            });
            filtersViewAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT);
            filtersViewAnimator.setDuration(180);
            filtersViewAnimator.start();
        } else {
            transversalStepView.getAdapter().notifyDataSetChanged();
            viewPager.setTranslationY(show ? AndroidUtilities.dp(60) : 0);
            transversalStepView.setTranslationY(!show ? -AndroidUtilities.dp(60) : 0);
            transversalStepView.setVisibility(!show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void clearCurrentFilters() {

    }

    /**
     * The attach sheet is kept open when the fragment pauses; other dialogs follow the base
     * behaviour.
     */
    @Override
    public boolean dismissDialogOnPause(Dialog dialog) {
        return dialog != chatAttachAlert && super.dismissDialogOnPause(dialog);
    }

    /**
     * When the attach sheet is the visible dialog, closes its camera before the internal dismiss
     * and hides the camera afterwards instead of using the base dismissal.
     */
    @Override
    public void dismissCurrentDialog() {
        if (chatAttachAlert != null && visibleDialog == chatAttachAlert) {
            chatAttachAlert.getPhotoLayout().closeCamera(false);
            chatAttachAlert.dismissInternal();
            chatAttachAlert.getPhotoLayout().hideCamera(true);
            return;
        }
        super.dismissCurrentDialog();
    }

    /**
     * Request code 13 is handled whatever the result code: the saved path opens in the photo
     * editor, is added to the gallery and cleared. With RESULT_OK, codes 0 and 2 go to the attach
     * sheet with currentPicturePath, where 0 is the code processSelectedAttach uses for the camera
     * intent. Code 1 takes a single URI from the returned intent.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        LogManager.d("onActivity result framgent requestCode = " + requestCode + " result code " + resultCode);
        if (requestCode == 13) {
            getParentActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            PhotoViewer.getInstance().setParentActivity(this);
            Pair<Integer, Integer> orientation = AndroidUtilities.getImageOrientation(currentPicturePath);
            openPhotoForEdit(currentPicturePath, null, orientation, false);
            AndroidUtilities.addMediaToGallery(currentPicturePath);
            currentPicturePath = null;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0 || requestCode == 2) {
                createChatAttachView();
                if (chatAttachAlert != null) {
                    chatAttachAlert.onActivityResultFragment(requestCode, data, currentPicturePath);
                }
                // Cleared only after the sheet has received it, because the sheet needs the path
                // to read the captured file.
                currentPicturePath = null;
            } else if (requestCode == 1) {
                if (data == null || data.getData() == null) {
                    showAttachmentError();
                    return;
                }
                ArrayList<SendMessagesHelper.SendingMediaInfo> photos = new ArrayList<>();
                SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
                info.uri = data.getData();
                photos.add(info);
                processSelectedFiles(photos);
            }
        }
    }

    /**
     * Wraps path in a single PhotoEntry, passing pair.first as its orientation and also setting
     * the pair, then opens it in the photo viewer for one selection. The viewer's send button
     * hands the entry to processEntry.
     */
    public void openPhotoForEdit(final String path, final String thumb, Pair pair, final boolean video) {
        ArrayList<Object> arrayList = new ArrayList<>();
        MediaController.PhotoEntry photoEntry = new MediaController.PhotoEntry(0, 0, 0, path, (int) pair.first, false, 0, 0, 0);
        photoEntry.setOrientation(pair);
        photoEntry.isVideo = false;
        photoEntry.thumbPath = thumb;
        arrayList.add(photoEntry);
        PhotoViewer.getInstance().setParentActivity(getParentActivity());
        PhotoViewer.getInstance().openPhotoForSelect(arrayList, 0, 3, false, new PhotoViewer.EmptyPhotoViewerProvider() {

            @Override
            public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo, boolean notify, int scheduleDate, int ttl, boolean forceDocument) {
                // The entry is read back from the list so edits made in the viewer, stored in
                // imagePath, are picked up.
                MediaController.PhotoEntry entry = (MediaController.PhotoEntry) arrayList.get(0);
                processEntry(entry);
            }

            @Override
            public boolean allowCaption() {
                return false;
            }

            @Override
            public boolean canScrollAway() {
                return false;
            }
        }, null);
    }

    /**
     * Prefers the edited imagePath over the original path and loads the bitmap bounded to 800x800.
     */
    public void processEntry(MediaController.PhotoEntry entry) {
        Bitmap bitmap = ImageLoader.loadBitmap(entry.imagePath != null ? entry.imagePath : entry.path, null, 800, 800, true);
        processBitmap(bitmap);
    }

    /**
     * Returns without action for a null bitmap. Otherwise it saves a scaled JPEG (at most 800x800,
     * quality 80) to the media cache and recycles the source bitmap. It then rebuilds the saved
     * file's path from the size's volume_id and local_id and passes it to the image page.
     */
    private void processBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        TLRPC.PhotoSize size = ImageLoader.scaleAndSaveImage(bitmap, 800, 800, 80, false, 320, 320);
        bitmap.recycle();
        if (size != null) {
            UserConfig.getInstance(currentAccount).saveConfig(false);

            currentPicturePath = FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE) + "/" + size.location.volume_id + "_" + size.location.local_id + ".jpg";
            ArrayList<SendMessagesHelper.SendingMediaInfo> photos = new ArrayList<>();
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.path = currentPicturePath;
            photos.add(info);
            processSelectedFiles(photos);
        }
    }

    /**
     * Does nothing when the fragment is detached from its activity.
     */
    private void showAttachmentError() {
        if (getParentActivity() == null) {
            return;
        }
        Toast toast = Toast.makeText(getParentActivity(), LocaleController.getString("UnsupportedAttachment", R.string.UnsupportedAttachment), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Acts only while the attach sheet exists. Code 17 rechecks the sheet's camera. Code 19 is the
     * camera permission requested in processSelectedAttach and retries the capture only when it
     * was granted.
     */
    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        if (chatAttachAlert != null) {
            if (requestCode == 17) {
                chatAttachAlert.getPhotoLayout().checkCamera(false);
            } else if (requestCode == 19 && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                processSelectedAttach(0);
            }
        }
    }

    /**
     * Stores the pending camera path in the saved state so the result handler can still find the
     * file after recreation.
     */
    @Override
    public void saveSelfArgs(Bundle args) {
        if (currentPicturePath != null) {
            args.putString("path", currentPicturePath);
        }
    }

    @Override
    public void restoreSelfArgs(Bundle args) {
        currentPicturePath = args.getString("path");
    }

    /**
     * Builds the attach sheet if needed and caps selection at the image page's remaining upload
     * slots. It loads gallery photos and hides the keyboard on API 21 and 22 only, then
     * initialises and shows the sheet.
     */
    private void openAttachMenu() {
        if (getParentActivity() == null) {
            return;
        }
        createChatAttachView();

        chatAttachAlert.setOpenWithFrontFaceCamera(false);
        chatAttachAlert.setCanOpenPreview(true);
        chatAttachAlert.setHideButtonsView();
        chatAttachAlert.setMaxSelectedPhotos(getMaxSelectedDocuments(), true);
        chatAttachAlert.getPhotoLayout().loadGalleryPhotos();
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            AndroidUtilities.hideKeyboard(fragmentView.findFocus());
        }
        chatAttachAlert.init();
        showDialog(chatAttachAlert);
    }

    /**
     * Creates the sheet once and reuses it. Buttons 7 and 8 collect the selected photos in
     * selection order; 8 leaves the sheet open, 7 dismisses it first. Any other button dismisses
     * the sheet with that button and goes to processSelectedAttach, which acts only on 0.
     */
    private void createChatAttachView() {
        if (getParentActivity() == null) {
            return;
        }
        if (chatAttachAlert == null) {
            chatAttachAlert = new ChatAttachAlert(getParentActivity(), this, false, false);
            chatAttachAlert.setDelegate(new ChatAttachAlert.ChatAttachViewDelegate() {

                @Override
                public void didPressedButton(int button, boolean arg, boolean notify, int scheduleDate, int ttl, long payStars, boolean forceDocument, boolean fromPreview, long monoForumPeerId) {
                    if (getParentActivity() == null || chatAttachAlert == null) {
                        return;
                    }
                    if (button == 8 || button == 7) {
                        if (button != 8) {
                            chatAttachAlert.dismiss(true);
                        }
                        HashMap<Object, Object> selectedPhotos = chatAttachAlert.getPhotoLayout().getSelectedPhotos();
                        ArrayList<Object> selectedPhotosOrder = chatAttachAlert.getPhotoLayout().getSelectedPhotosOrder();
                        if (!selectedPhotos.isEmpty()) {
                            ArrayList<SendMessagesHelper.SendingMediaInfo> photos = new ArrayList<>();
                            for (int a = 0; a < selectedPhotosOrder.size(); a++) {
                                MediaController.PhotoEntry photoEntry = (MediaController.PhotoEntry) selectedPhotos.get(selectedPhotosOrder.get(a));
                                SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
                                // An edited image's path wins over the original, and the path is
                                // copied before the entry is reset.
                                if (photoEntry.imagePath != null) {
                                    info.path = photoEntry.imagePath;
                                } else {
                                    info.path = photoEntry.path;
                                }
                                photos.add(info);
                                photoEntry.reset();
                            }
                            processSelectedFiles(photos);
                        }
                    } else {
                        if (chatAttachAlert != null) {
                            chatAttachAlert.dismissWithButtonClick(button);
                        }
                        processSelectedAttach(button);
                    }
                }

                @Override
                public void onCameraOpened() {
                    AndroidUtilities.hideKeyboard(fragmentView.findFocus());
                }

            });
        }
    }

    /**
     * Remaining image slots on the image page, so imageInputView must be non-null when the menu
     * opens.
     */
    private int getMaxSelectedDocuments() {
        int max = imageInputView.getImageUploadRemaining();
        return max;
    }

    /**
     * Acts only for 0, the camera. Without camera permission on API 23+ it requests it with code
     * 19 and resumes from onRequestPermissionsResultFragment. On API 24+ the output file is shared
     * through a FileProvider under the app id plus ".provider" with read and write grants; older
     * versions use a file URI. The intent is launched even when no output file could be made, and
     * exceptions are only logged.
     */
    private void processSelectedAttach(int which) {
        if (which == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 19);
                return;
            }
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File image = AndroidUtilities.generatePicturePath();
                if (image != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getParentActivity(), ApplicationLoader.getApplicationId() + ".provider", image));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                    }
                    // Saved so onActivityResultFragment can pass the captured file's path on.
                    currentPicturePath = image.getAbsolutePath();
                }
                startActivityForResult(takePictureIntent, 0);
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
    }

    /**
     * An empty list is ignored; otherwise the whole list is handed to the image page.
     */
    private void processSelectedFiles(ArrayList<SendMessagesHelper.SendingMediaInfo> photos) {
        if (photos.isEmpty()) {
            return;
        }
        imageInputView.setImageInputs(photos);
    }

    /**
     * Maps each position to a view type by comparing it with the position fields. Type 1 is node
     * pages (root and children), 2 image, 3 category, 4 review, 5 a plain package list, 6 and 7 a
     * selectable package list. Positions matching no field get the default type and an EmptyCell.
     * Fields set to -1 never match, since positions start at 0.
     */
    private class PageAdapter extends RecyclerListView.SelectionAdapter {

        private Context mContext;

        public PageAdapter(Context context) {
            mContext = context;
        }

        /**
         * Pages are full-screen containers, not selectable rows.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemViewType(int i) {
            if (nodesPage.contains(i) || i == nodePage) {
                return 1;
            } else if (i == imagePage) {
                return 2;
            } else if (i == categoryPage) {
                return 3;
            } else if (i == reviewPage) {
                return 4;
            } else if (i == packagePage) {
                return 5;
            } else if (i == allPackagePage) {
                return 6;
            } else if (i == walletPage) {
                return 7;
            }
            return super.getItemViewType(i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1: {
                    // Stores the picked value and the page's node values, then asks for the child
                    // node of the picked value. A cached child is shown at once by rebuilding
                    // pages and jumping to its page. Otherwise the request is pending or has just
                    // been sent, so the cell shows a spinner and is remembered for
                    // nodesChildrenLoaded.
                    view = new NodeItemView(mContext, ProductListActivity.this) {

                        @Override
                        protected void onItemSelected(String key, String selectedValue, int selectedNodeValueId, ShopDataSerializer.NodeValue nodeValue, TextItemCell cell) {
                            if (TextUtils.isEmpty(selectedValue)) {
                                return;
                            }

                            bodyMap.put(key, selectedValue);
                            keyToNodeValues.put(key, getNodeValues());

                            ShopDataSerializer.Node child = ProductListActivity.this.getChildrenNodes(nodeValue.id);
                            if (child != null) {
                                cell.showProgress(false);
                                updateRow();
                                if (pageAdapter != null) {
                                    pageAdapter.notifyDataSetChanged();
                                }
                                AndroidUtilities.runOnUIThread(() -> {
                                    Integer page = (Integer) nodeidToPage.get(child.node_id);
                                    if (page != null && page != -1) {
                                        viewPager.setCurrentItem(page);
                                    }
                                }, 200);

                            } else {
                                cell.showProgress(true);
                                currnetTextItemCell = cell;
                            }
                        }
                    };
                    break;
                }
                case 2: {
                    // Field callbacks write straight into bodyMap under "price", "title" and
                    // "description", the keys isFieldEmpty and the review page read.
                    ImageTitlePriceLayout layout = new ImageTitlePriceLayout(mContext) {

                        @Override
                        protected void openImage(int index) {
                            openAttachMenu();
                        }

                        @Override
                        protected void onPriceSet(String key, String value) {
                            bodyMap.put("price", value);
                        }

                        @Override
                        protected void onTitleSet(String value) {
                            bodyMap.put("title", value);
                        }

                        @Override
                        protected void onDescSet(String value) {
                            bodyMap.put("description", value);
                        }
                    };
                    // A newly created image page replaces these references, so they always point
                    // at the latest instance.
                    imageLayout = layout.getImageLayout();
                    imageInputView = layout;
                    view = layout;
                    break;
                }
                case 3: {
                    // Choosing a category clears bodyMap and the image inputs. "general" has no
                    // nodes and goes straight to the image page, returning before preloadPackages.
                    // Other categories call getNodes and getSteps, either of which may start a
                    // load. With a cached root node the pages are rebuilt and the root node page
                    // opens. Otherwise the cell spins until nodesLoaded arrives.
                    view = new CategoryView(mContext, getClassGuid()) {

                        @Override
                        protected void onItemSelected(String category, TextItemCategoryCell textCell) {
                            if (TextUtils.isEmpty(category)) {
                                return;
                            }
                            bodyMap.clear();
                            currentCategory = category;

                            if (imageInputView != null) {
                                imageInputView.clear();
                            }

                            if (category.equals("general")) {
                                textCell.showProgress(false);
                                updateRow();
                                if (pageAdapter != null) {
                                    pageAdapter.notifyDataSetChanged();
                                }
                                AndroidUtilities.runOnUIThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        viewPager.setCurrentItem(imagePage);
                                    }
                                }, 200);
                                return;
                            } else {
                                ShopDataSerializer.Node node = getNodes(category);
                                ArrayList<ShopDataSerializer.Step> steps = getSteps(currentCategory);
                                if (node != null) {

                                    textCell.showProgress(false);
                                    updateRow();
                                    if (pageAdapter != null) {
                                        pageAdapter.notifyDataSetChanged();
                                    }

                                    if (steps != null && !steps.isEmpty()) {
                                        transversalStepView.clearSteps();
                                        transversalStepView.setAllSteps(new ArrayList<>(steps));
                                        transversalStepView.setSelectedIndex(viewPager.getCurrentItem() - 1);
                                        updateFiltersView(true, true);
                                    }

                                    AndroidUtilities.runOnUIThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            viewPager.setCurrentItem(nodePage);
                                        }
                                    }, 200);
                                } else {
                                    textCell.showProgress(true);
                                    currentCategoryCell = textCell;
                                }
                            }
                            preloadPackages(currentCategory);
                        }
                    };
                    break;
                }
                case 4: {
                    // Only the category is set here; the package and form data are pushed in later
                    // by the bottom button and pagerSelected.
                    reviewPage1 = new ReviewPage(mContext, ProductListActivity.this);
                    reviewPage1.setCategory(currentCategory);
                    view = reviewPage1;
                    break;
                }
                case 5: {
                    view = new PackageListPage(getContext());
                    break;
                }
                case 6:
                case 7: {
                    // Selection on this page is stored in selectedPacakgeId, and packageListPage
                    // points at the latest such page.
                    view = packageListPage = new PackageListPage(getContext()) {
                        @Override
                        protected void onPackagesSelected(Integer packageId) {
                            selectedPacakgeId = packageId;
                        }
                    };
                    break;
                }
                default:
                    view = new EmptyCell(mContext);
                    break;
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return new RecyclerListView.Holder(view);
        }

        /**
         * Only node pages are rebound; every other page keeps the state it was created with.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            switch (holder.getItemViewType()) {
                case 1: {
                    NodeItemView nodeItemView = (NodeItemView) holder.itemView;
                    // Child pages bind the child node with their page's node id (the cache is
                    // keyed by node-value id). The main node page binds the current category's node.
                    if (nodesPage.contains(i)) {
                        // The list for currentCategory exists whenever nodesPage is non-empty,
                        // because updateRow built nodesPage from it; if several nodes share the
                        // page's node_id, the last one set wins.
                        Integer nodeId = (Integer) pageToNodeId.get(i);
                        for (ShopDataSerializer.Node node : (ArrayList<ShopDataSerializer.Node>) childrenNodes.get(currentCategory)) {
                            if (nodeId != null && node.node_id == nodeId) {
                                nodeItemView.setNode(node);
                            }
                        }
                    } else {
                        // May bind null when the category's root node has not loaded.
                        ShopDataSerializer.Node node = (ShopDataSerializer.Node) categoryToNodeMap.get(currentCategory);
                        nodeItemView.setNode(node);
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }

    /**
     * Returns false in every case; updateRow calls it and ignores the result.
     */
    public boolean hasMyPackage() {
        return false;
    }

    public void preloadPackages(String currentCategory) {

    }
}
