/*
 * Builds a product's review section: a header that opens the full review list, a horizontal
 * carousel of review cards, a "Review product" action and a note about who may review.
 * loadProductReview sends a list request through ShopDataController, and every result comes back
 * asynchronously as a productReviewStateChanged notification. didReceivedNotification filters
 * these by class guid, product and shop, then either rebuilds the rows through updateRow and a
 * DiffUtil callback or, for create, edit and delete results, reports to the subclass and reloads.
 * Each request id is kept in reqIds so that onDestroy can cancel them; onDestroy must also be
 * called to remove the observer the constructor registers.
 */
package plus.marketplace.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieImageView;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.ReviewListFragment;
import plus.marketplace.cells.HeaderMoreCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;
import plus.utils.HulugramUtils;

/**
 * Subclasses supply onReviewSent and onReviewError; everything else, including network requests
 * and row bookkeeping, is handled here.
 */
public abstract class ReviewContainer extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

	private final int currentAccount = UserConfig.selectedAccount;
	/**
	 * Raw list holding ShopDataSerializer.Review objects; each read casts its elements, and row
	 * positions map into it by subtracting reviewStartRow.
	 */
	private ArrayList reviewArrayList = new ArrayList<>();
	/**
	 * Ids of every request sent from this container, so onDestroy can cancel them in one call.
	 */
	private ArrayList reqIds = new ArrayList<>();
	/**
	 * loadingReview and reviewLoaded together make loadProductReview fetch only once; forceClear
	 * is set before a reload triggered by a successful change.
	 */
	private boolean canReview, reviewLoaded, loadingReview, forceClear, isShowLastItemDivider;

	private double rate_average;
	private int rate_ount;

	/**
	 * Captured once at construction; notifications whose guid differs are ignored, so results
	 * meant for other screens never touch this view.
	 */
	private int parentClassGuid;
	/**
	 * Server-reported total shown in the header; it can exceed the number of cards held in
	 * reviewArrayList.
	 */
	private int totalCount;

	/**
	 * Reviews fill rows reviewStartRow up to but excluding reviewEndRow; both are -1 when there
	 * are none, so no position falls inside the range.
	 */
	private int rowCount, reviewStartRow, reviewEndRow;
	/**
	 * Paging link passed to the list request; it is null on the first load and reset before every
	 * reload.
	 */
	private String nextLink;

	private ListAdapter listAdapter;
	private RecyclerListView listView;
	private LinearLayoutManager layoutManager;
	private FlickerLoadingView loadingView;
	private EmptyTextProgressView emptyTextProgressView;
	private final int product_id;
	private final long chat_id;
	private final BaseFragment baseFragment;
	private HeaderMoreCell topTitleCell;
	private TextInfoPrivacyCell infoCell;

	private String title, photo;
	private double price;
	private AlertDialog progressDialog;
	private TextCell writeCommentCell;

	public ReviewContainer(@NonNull Context context, BaseFragment baseFragment, int product_id, long chat_id, boolean canReview, double rate_average, int rate_ount) {
		super(context);
		this.canReview = canReview;
		this.rate_average = rate_average;
		this.rate_ount = rate_ount;
		this.baseFragment = baseFragment;
		this.parentClassGuid = baseFragment.getClassGuid();
		this.product_id = product_id;
		this.chat_id = chat_id;

		// The header's "more" action opens ReviewListFragment. It sends photo, price and title as
		// they are at tap time, so they are null or 0 until loadProductReview has stored them.
		topTitleCell = new HeaderMoreCell(context) {
			@Override
			protected void onMorePressed() {
				Bundle bundle = new Bundle();
				bundle.putString("photo", photo);
				bundle.putDouble("price", price);
				bundle.putString("name", title);
				bundle.putLong("shop_id", chat_id);
				bundle.putInt("product_id", product_id);
				bundle.putInt("rate_count", rate_ount);
				bundle.putDouble("rate_average", rate_average);
				baseFragment.presentFragment(new ReviewListFragment(bundle));
			}
		};

		topTitleCell.setHeaderAndValueText("User comments", "");
		addView(topTitleCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.TOP | Gravity.LEFT));

		listAdapter = new ListAdapter(context);

		listView = new RecyclerListView(context);
		// The layout is horizontal, and predictive animations are off because updateRow runs
		// without an item animator.
		listView.setLayoutManager(layoutManager = new LinearLayoutManager(context) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		});
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		listView.setVerticalScrollBarEnabled(false);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setHorizontalFadingEdgeEnabled(true);
		listView.setClipToPadding(false);
		listView.setNestedScrollingEnabled(false);
		listView.setGlowColor(Theme.getColor(Theme.key_dialogScrollGlow));
		listView.setAdapter(listAdapter);
		listView.setItemAnimator(null);
		// Only rows inside the review range open the alert. Example: with reviewStartRow 0,
		// tapping position 2 shows the third review in the list.
		listView.setOnItemClickListener((view, position) -> {
			if (position >= reviewStartRow && position < reviewEndRow) {
				ShopDataSerializer.Review review = (ShopDataSerializer.Review) reviewArrayList.get(position - reviewStartRow);
				if (review == null) return;

				try {
					baseFragment.showDialog(ShopAlertCreator.showProductReviewAlert(baseFragment, price, title,
							photo, review, true, new ShopAlertCreator.OfferDelegate() {
								@Override
								public void onReview(int rating, String comment) {
									progressDialog = new AlertDialog(context, 3);
									progressDialog.show();
									// A one-element array lets the cancel listener clear the id,
									// because a captured local must be effectively final.
									final int[] requestId = {0};
									requestId[0] = ShopDataController.getInstance(currentAccount).processProductReview(2, chat_id,
											product_id, review.id, null, comment, rating, baseFragment.getClassGuid());
									reqIds.add(requestId[0]);
									progressDialog.setOnCancelListener(dialog -> {
										if (requestId[0] != 0) {
											ShopDataController.getInstance(currentAccount).cancelRequest(requestId[0]);
											requestId[0] = 0;
										}
									});
								}

								@Override
								public void onDeleteReview(ShopDataSerializer.Review review) {
									deleteReview(review);
								}
							}));
				} catch (Exception ignored) {
				}

			}
		});
		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		// Every card gets 16dp above it and 8dp on each side; no space is added below.
		listView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				outRect.top = AndroidUtilities.dp(16);
				outRect.right = AndroidUtilities.dp(8);
				outRect.left = AndroidUtilities.dp(8);
				outRect.bottom = AndroidUtilities.dp(0);
			}
		});
		// The list is 150dp tall and sits under the 40dp header. The empty view is added with the
		// same frame, so the two overlap exactly.
		addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 150, Gravity.TOP | Gravity.LEFT, 0, 40, 0, 0));

		isShowLastItemDivider = true;
		loadingView = getLoadingView();
		emptyTextProgressView = new EmptyTextProgressView(context, loadingView);
		addView(emptyTextProgressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 150, Gravity.TOP | Gravity.LEFT, 0, 40, 0, 0));
		listView.setEmptyView(emptyTextProgressView);

		writeCommentCell = new TextCell(context);
		// Enabled state and the 0.3 alpha dimming come from the constructor's canReview value.
		writeCommentCell.setEnabled(canReview);
		writeCommentCell.setBackground(Theme.getSelectorDrawable(true));
		writeCommentCell.setAlpha(canReview ? 1f : 0.3f);
		writeCommentCell.setText("Review product", true);
		writeCommentCell.getValueImageView().setVisibility(View.VISIBLE);
		Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_newchat);
		if (drawable != null) {
			drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_dialogTextBlack), PorterDuff.Mode.MULTIPLY));
		}
		writeCommentCell.getValueImageView().setImageDrawable(drawable);
		// A top offset of 190 is the 40dp header plus the 150dp list, which places this cell just
		// below the carousel.
		addView(writeCommentCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 0, 190, 0, 0));

		writeCommentCell.setOnClickListener(v -> {

			try {
				baseFragment.showDialog(ShopAlertCreator.showProductReviewAlert(baseFragment, price, title, photo, null, false, new ShopAlertCreator.OfferDelegate() {
					@Override
					public void onReview(int rating, String comment) {
						progressDialog = new AlertDialog(context, 3);
						progressDialog.show();
						final int[] requestId = {0};
						// Type 4 with review id 0 is the request sent when a review is written
						// from scratch, as opposed to type 2, which carries an existing review's
						// id.
						requestId[0] = ShopDataController.getInstance(currentAccount).processProductReview(4, chat_id,
								product_id, 0, null, comment, rating, baseFragment.getClassGuid());
						reqIds.add(requestId[0]);
						progressDialog.setOnCancelListener(dialog -> {
							if (requestId[0] != 0) {
								ShopDataController.getInstance(currentAccount).cancelRequest(requestId[0]);
								// Cancelling also drops the id from reqIds, so onDestroy does not
								// cancel it a second time.
								reqIds.remove((Integer) requestId[0]);
								requestId[0] = 0;
							}
						});
					}

					@Override
					public void onDeleteReview(ShopDataSerializer.Review review) {
						deleteReview(review);
					}
				}));
			} catch (Exception ignore) {

			}
		});

		infoCell = new TextInfoPrivacyCell(context);
		infoCell.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
		infoCell.setText(AndroidUtilities.replaceTags("To review product, first your **Offer** has to be **Accepted** by the seller!"));
		// An offset of 241 places the note below the 190dp offset of the write cell plus that
		// cell's height.
		addView(infoCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 0, 241, 0, 0));

		// Registration is paired with the removal in onDestroy; without that call this view stays
		// registered with NotificationCenter.
		NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.productReviewStateChanged);
	}

	/**
	 * Creates the shimmer view lazily and reuses it afterwards. The constructor calls this after
	 * setting isShowLastItemDivider, so the white background is always applied. The view starts
	 * fully transparent; EmptyTextProgressView fades it in and out.
	 */
	public FlickerLoadingView getLoadingView() {
		if (loadingView == null) {
			loadingView = new FlickerLoadingView(baseFragment.getParentActivity(), baseFragment.getResourceProvider());
			loadingView.setAlpha(0);

			if (isShowLastItemDivider) {
				loadingView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite, baseFragment.getResourceProvider()));
			}

			loadingView.setIsSingleCell(true);
			loadingView.setColors(Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundGray, -1);
			loadingView.setViewType(5);
		}

		return loadingView;
	}

	/**
	 * Asks for confirmation, then sends a type 3 request carrying the review id. It returns
	 * without any dialog when the fragment has no parent activity.
	 */
	public void deleteReview(ShopDataSerializer.Review review) {
		if (baseFragment.getParentActivity() == null) return;

		AlertsCreator.createSimpleAlert(getContext(), "Delete", "Delete Current Comment?")
				.setPositiveButton("Delete", (dialog1, which) -> {
					dialog1.dismiss();
					progressDialog = new AlertDialog(getContext(), 3);
					progressDialog.show();
					final int[] requestId = {0};
					requestId[0] = ShopDataController.getInstance(currentAccount).processProductReview(3, chat_id,
							product_id, review.id, null, null, 0, baseFragment.getClassGuid());
					reqIds.add(requestId[0]);
					progressDialog.setOnCancelListener(dialog2 -> {
						if (requestId[0] != 0) {
							ShopDataController.getInstance(currentAccount).cancelRequest(requestId[0]);
							reqIds.remove((Integer) requestId[0]);
							requestId[0] = 0;
						}
					});
				}).setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss()).show();
	}

	/**
	 * Only the first call fetches; later calls return at once because loadingReview or
	 * reviewLoaded is set. Reloads after a change are sent directly from didReceivedNotification.
	 * The price, photo and title stored here feed every review alert and the header's bundle.
	 */
	public void loadProductReview(double price, String photo, String title, boolean canReview) {
		if (loadingReview || reviewLoaded) return;
		loadingReview = true;
		this.price = price;
		this.photo = photo;
		this.title = title;
		this.canReview = canReview;
		emptyTextProgressView.showProgress();
		topTitleCell.setHeaderAndValueText("User comments", "loading...");
		int requestId = ShopDataController.getInstance(currentAccount).processProductReview(1, chat_id, product_id, 0, nextLink, null, 0, baseFragment.getClassGuid());
		reqIds.add(requestId);
	}

	/**
	 * A null error means success, and the header then shows the count; for example, a totalCount
	 * of 3 gives "3 comment". On error, the message fills the empty view's second line. Callers
	 * clear loadingReview before calling, so the text view is what gets shown.
	 */
	private void updateUI(APIError apiError) {

		if (apiError == null) {
			topTitleCell.setHeaderTextAndIcon("User comments",
					(String.format(Locale.US, "%d comment", totalCount)), R.drawable.message_arrow);
		} else {
			topTitleCell.setHeaderAndValueText("User comments", "");
			emptyTextProgressView.emptyTextView1.setText("Failed To Load Comment!");
			emptyTextProgressView.emptyTextView2.setText(apiError.message());
		}

		if (loadingReview) {
			emptyTextProgressView.showProgress();
		} else {
			emptyTextProgressView.showTextView();
		}
	}

	/**
	 * Cancels all tracked requests and stops listening; call it when the owning screen is
	 * destroyed.
	 */
	public void onDestroy() {
		ShopDataController.getInstance(currentAccount).cancelRequest(reqIds);
		NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.productReviewStateChanged);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The empty-state animation plays only while the list has no rows, so it is stopped or
		// restarted only in that case.
		if (emptyTextProgressView != null && listAdapter != null && listAdapter.getItemCount() == 0) {
			emptyTextProgressView.imageView.stopAnimation();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (emptyTextProgressView != null && listAdapter != null && listAdapter.getItemCount() == 0) {
			emptyTextProgressView.imageView.playAnimation();
		}
	}

	/**
	 * A single review card. Its width is fixed by getItemSize, and the stars are painted in onDraw
	 * rather than by child views. What the edit icon does is left to the adapter's onEdit.
	 */
	abstract static class ReviewFrame extends FrameLayout {
		private ShopDataSerializer.Review currentReview;
		private BackupImageView backupImageView;
		private AvatarDrawable avatarDrawable;
		private TextView nameTextView;
		private TextView descTextView;
		private TextView dateTextView;
		private ImageView editIconImageView;
		private Bitmap filledStar;
		private Bitmap hollowStar;
		private Paint paint = new Paint();

		private int numStars = 5; // Total number of stars
		private int rating = 0;

		public ReviewFrame(Context context) {
			super(context);
			// ViewGroups skip onDraw by default; without this line the stars would never be
			// painted.
			setWillNotDraw(false);
			avatarDrawable = new AvatarDrawable();
			backupImageView = new BackupImageView(context);
			backupImageView.setRoundRadius(AndroidUtilities.dp(15));
			addView(backupImageView, LayoutHelper.createFrame(30, 30, Gravity.TOP | Gravity.LEFT, 12, 12, 0, 0));

			nameTextView = new TextView(context);
			nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			nameTextView.setGravity(Gravity.TOP | Gravity.LEFT);
			nameTextView.setLines(1);
			nameTextView.setMaxLines(1);
			nameTextView.setTypeface(HulugramUtils.getRoboBoldTypeface());
			nameTextView.setSingleLine(true);
			nameTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
			nameTextView.setEllipsize(TextUtils.TruncateAt.END);
			addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 50, 20, 48, 0));

			descTextView = new TextView(context);
			descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			descTextView.setGravity(Gravity.TOP | Gravity.LEFT);
			descTextView.setMaxLines(3);
			descTextView.setLines(3);

			nameTextView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
			descTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
			descTextView.setEllipsize(TextUtils.TruncateAt.END);
			addView(descTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 12, 74, 6, 8));

			dateTextView = new TextView(context);
			dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			dateTextView.setGravity(Gravity.RIGHT);
			dateTextView.setLines(1);
			dateTextView.setSingleLine(true);
			dateTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
			dateTextView.setEllipsize(TextUtils.TruncateAt.END);
			addView(dateTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 100, 50, 12, 8));

			// extractAlpha turns each star into an alpha mask, so the Paint color set in onDraw
			// decides its tint. Both masks are then scaled to 14dp.
			filledStar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rating_star_filled);
			filledStar = filledStar.extractAlpha();
			hollowStar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rating_star);
			hollowStar = hollowStar.extractAlpha();
			filledStar = Bitmap.createScaledBitmap(filledStar, AndroidUtilities.dp(14), AndroidUtilities.dp(14), false);
			hollowStar = Bitmap.createScaledBitmap(hollowStar, AndroidUtilities.dp(14), AndroidUtilities.dp(14), false);

			editIconImageView = new ImageView(context);
			editIconImageView.setScaleType(ImageView.ScaleType.CENTER);
			// The edit button stays hidden until setReview finds that the review belongs to the
			// current account.
			editIconImageView.setVisibility(GONE);
			editIconImageView.setOnClickListener(v -> onEdit(currentReview));
			addView(editIconImageView, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.TOP, 0, 0, 0, 90));

			Drawable drawable1 = getResources().getDrawable(R.drawable.msg_edit);
			drawable1.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_location_sendLocationIcon), PorterDuff.Mode.MULTIPLY));
			Drawable drawable2 = Theme.createSimpleSelectorCircleDrawable(AndroidUtilities.dp(32), 0x22000000, 0x22000000);
			CombinedDrawable combinedDrawable = new CombinedDrawable(drawable2, drawable1);
			combinedDrawable.setCustomSize(AndroidUtilities.dp(32), AndroidUtilities.dp(32));
			combinedDrawable.setIconSize(AndroidUtilities.dp(20), AndroidUtilities.dp(20));
			editIconImageView.setImageDrawable(combinedDrawable);

		}

		/**
		 * Width is half the screen, or half of 490dp on tablets, plus a third of that. Example: a
		 * 1080px-wide phone gives 540 + 180 = 720px per card.
		 */
		public int getItemSize() {
			int width = AndroidUtilities.isTablet() ? AndroidUtilities.dp(490) / 2 : AndroidUtilities.displaySize.x / 2;
			return width + (width / 3);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width is forced to an exact size while the parent still decides the height, so
			// every card is equally wide.
			super.onMeasure(MeasureSpec.makeMeasureSpec(getItemSize(), MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		/**
		 * The avatar is built from the first name alone, and no photo is loaded. The edit icon
		 * appears only when the review's telegramId equals the selected account's clientUserId.
		 */
		private void setReview(ShopDataSerializer.Review review) {
			currentReview = review;
			String name = review.user.first_name;
			nameTextView.setText(name);
			avatarDrawable.setInfo(5, name, null);
			backupImageView.setImage(null, null, avatarDrawable);
			descTextView.setText(review.comment);
			setRating(review.rating);
			dateTextView.setText(ShopUtils.formatFullDate(review.created_at));
			if (review.user.telegramId != UserConfig.getInstance(UserConfig.selectedAccount).clientUserId) {
				editIconImageView.setVisibility(GONE);
			} else {
				editIconImageView.setVisibility(VISIBLE);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.save();
			// Stars start 12dp from the left and 50dp from the top, level with the date text's top
			// offset.
			canvas.translate(AndroidUtilities.dp(12), AndroidUtilities.dp(50));
			// Star i is filled and blue when i is below rating. Example: rating 3 paints three
			// filled stars and two hollow hint-colored ones, each 16dp further right. A rating of
			// 0 or less leaves all five hollow.
			for (int i = 0; i < numStars; i++) {
				int color = i < rating ? Theme.key_dialogTextBlue : Theme.key_dialogTextHint;
				paint.setColor(Theme.getColor(color));
				Bitmap bitmap = i < rating ? filledStar : hollowStar;

				canvas.drawBitmap(bitmap, AndroidUtilities.dp(16) * i, 0, paint);

			}

			canvas.restore();
		}

		protected abstract void onEdit(ShopDataSerializer.Review ReviewObject);

		public void setRating(int rating) {
			this.rating = rating;
			invalidate();
		}
	}

	private class ListAdapter extends RecyclerListView.SelectionAdapter {
		private Context mContext;
		private int color;


		public ListAdapter(Context mContext) {
			this.mContext = mContext;
			color = ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_dialogTextBlue), 0.1f);

			// Stable ids are the review ids; any row outside the review range reports 0.
			setHasStableIds(true);
		}

		@Override
		public long getItemId(int position) {
			if (position >= reviewStartRow && position < reviewEndRow) {
				return ((ShopDataSerializer.Review) reviewArrayList.get(position - reviewStartRow)).id;
			}
			return 0;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			// Only review cards, view type 1, react to taps; any other row is a plain View.
			return holder.getItemViewType() == 1;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view;
			switch (viewType) {
				case 1:
					view = new ReviewFrame(mContext) {
						@Override
						protected void onEdit(ShopDataSerializer.Review currentReview) {

							try {
								baseFragment.showDialog(ShopAlertCreator.showProductReviewAlert(baseFragment, price, title, photo,
										currentReview, false, new ShopAlertCreator.OfferDelegate() {
											@Override
											public void onReview(int rating, String comment) {
												// Skip the request when nothing was changed
												if (currentReview.rating != rating || comment == null || !comment.equals(currentReview.comment)) {
													progressDialog = new AlertDialog(getContext(), 3);
													progressDialog.show();
													progressDialog.setCanCancel(true);
													// The request is typed as an edit (type 2) and
													// carries the edited card's review id, so the server
													// updates that review.
													final int[] requestId = {ShopDataController.getInstance(currentAccount).processProductReview(2, chat_id,
															product_id, currentReview.id, null, comment, rating, baseFragment.getClassGuid())};
													reqIds.add(requestId[0]);
													progressDialog.setOnCancelListener(dialog -> {
														if (requestId[0] != 0) {
															ShopDataController.getInstance(currentAccount).cancelRequest(requestId[0]);
															reqIds.remove((Integer) requestId[0]);
															requestId[0] = 0;
														}
													});
												}
											}

											@Override
											public void onDeleteReview(ShopDataSerializer.Review review) {
												deleteReview(review);
											}
										}));
							} catch (Exception ignored) {
							}
						}
					};
					// The card background is the blue text color at 10% alpha, with 8dp rounded
					// corners.
					view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), color));
					break;
				default:
					view = new View(mContext);
					break;
			}

			return new RecyclerListView.Holder(view);
		}

		@Override
		public int getItemViewType(int position) {
			if (position >= reviewStartRow && position < reviewEndRow) {
				return 1;
			}
			// Positions outside the review range fall back to the base adapter's view type and get
			// an empty View.
			return super.getItemViewType(position);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (holder.getItemViewType() == 1) {
				ReviewFrame reviewFrame = (ReviewFrame) holder.itemView;
				reviewFrame.setReview((ShopDataSerializer.Review) reviewArrayList.get(position - reviewStartRow));
			}
		}

		@Override
		public int getItemCount() {
			return rowCount;
		}
	}

	/**
	 * Argument layout: [0] success, [1] class guid, [2] request type, [3] product id, [4] shop id,
	 * [5] either an APIError or the review list, [6] next link, [7] total count.
	 */
	@Override
	public void didReceivedNotification(int id, int account, Object... args) {

		if (id == NotificationCenter.productReviewStateChanged) {
			boolean success = (boolean) args[0];
			int guilId = (int) args[1];
			if (guilId != parentClassGuid) return;
			int requestedType = (int) args[2];
			int requestedProductId = (int) args[3];
			long requestedShopId = (long) args[4];
			// Any result other than a type 1 list for this product and shop takes this branch.
			// Inside it, only results for the same product and shop are handled; all others are
			// dropped.
			if (requestedProductId != product_id || requestedShopId != chat_id || requestedType != 1) {
				if (requestedProductId == product_id && requestedShopId == chat_id) {

					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					// After a successful create, edit or delete, the subclass is told whether it
					// was an edit (type 2), and the first page is requested again with a null
					// link.
					if (success) {
						onReviewSent(requestedType == 2);
						forceClear = true;
						int requestId = ShopDataController.getInstance(currentAccount).processProductReview(1, chat_id,
								product_id, 0, null, null, 0, baseFragment.getClassGuid());
						reqIds.add(requestId);
					} else {
						// On failure the fifth argument is an APIError, and only its message is
						// passed on.
						onReviewError(((APIError) args[5]).message());
					}
				}
				return;
			}

			loadingReview = false;
			if (success) {
				reviewLoaded = true;
				if (forceClear) {
					reviewArrayList.clear();
					totalCount = 0;
					nextLink = null;
					forceClear = false;
				}

				// The old list is cleared unconditionally, so each list result replaces the cards
				// rather than appending to them.
				reviewArrayList.clear();
				totalCount = 0;
				nextLink = null;
				forceClear = false;

				ArrayList reviews = (ArrayList) args[5];
				reviewArrayList.addAll(reviews);
				nextLink = (String) args[6];
				totalCount = (int) args[7];
				updateUI(null);
			} else {
				updateUI((APIError) args[5]);
			}
			loadingReview = false;

			// The Diff records the current row counters before updateRow overwrites them, which
			// lets DiffUtil compare old and new sizes.
			Diff diff = new Diff();
			diff.saveCurrentState();
			updateRow(diff);
		}

	}

	/**
	 * Reviews always start at row 0. Example: 4 reviews give reviewStartRow 0, reviewEndRow 4 and
	 * rowCount 4; none give -1, -1 and 0. A null diff falls back to a full notifyDataSetChanged.
	 */
	private void updateRow(Diff diff) {
		rowCount = 0;

		int count = reviewArrayList.size();
		if (count > 0) {
			reviewStartRow = rowCount;
			rowCount += count;
			reviewEndRow = rowCount;
		} else {
			reviewStartRow = -1;
			reviewEndRow = -1;
		}

		if (listAdapter != null) {
			if (diff == null) {
				listView.setItemAnimator(null);
				listAdapter.notifyDataSetChanged();
			} else {
				listView.setItemAnimator(null);
				diff.fillPositions(diff.newPositionToItem);
				DiffUtil.calculateDiff(diff).dispatchUpdatesTo(listAdapter);
			}
		}
	}

	/**
	 * Compares a saved snapshot, the old fields, with the container's live fields, which serve as
	 * the new state.
	 */
	private class Diff extends DiffUtil.Callback {
		SparseIntArray oldPositionToItem = new SparseIntArray();
		SparseIntArray newPositionToItem = new SparseIntArray();
		int oldRowCount, oldReviewStartRow, oldReviewEndRow;

		private ArrayList oldReviewArrayList = new ArrayList<>();

		@Override
		public int getOldListSize() {
			return oldRowCount;
		}

		@Override
		public int getNewListSize() {
			return rowCount;
		}

		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
			// Rows that are reviews on both sides match by review id. Any other pair matches only
			// when both position maps hold the same non-negative entry.
			if (newItemPosition >= reviewStartRow && newItemPosition < reviewEndRow && oldItemPosition >= oldReviewStartRow && oldItemPosition < oldReviewEndRow) {
				return ((ShopDataSerializer.Review) oldReviewArrayList.get(oldItemPosition - oldReviewStartRow)).id == ((ShopDataSerializer.Review) reviewArrayList.get(newItemPosition - reviewStartRow)).id;
			} else {
				int oldItem = oldPositionToItem.get(oldItemPosition, -1);
				int newItem = newPositionToItem.get(newItemPosition, -1);
				return oldItem == newItem && oldItem >= 0;
			}
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
			// Contents count as unchanged whenever identity matches, so no partial rebinds are
			// dispatched.
			return areItemsTheSame(oldItemPosition, newItemPosition);
		}

		/**
		 * Only clears the map, so every lookup returns the -1 default and rows outside the review
		 * range never count as the same item.
		 */
		public void fillPositions(SparseIntArray sparseIntArray) {
			sparseIntArray.clear();
		}

		public void saveCurrentState() {
			oldRowCount = rowCount;
			oldReviewStartRow = reviewEndRow;
			oldReviewEndRow = reviewStartRow;
			oldReviewArrayList.addAll(reviewArrayList);
			fillPositions(oldPositionToItem);
		}
	}

	/**
	 * Stacks the loading shimmer, an animation and two text lines, all starting transparent.
	 * showProgress and showTextView cross-fade between the shimmer and the empty-state group over
	 * 150ms.
	 */
	static class EmptyTextProgressView extends FrameLayout {

		private View progressView;
		private TextView emptyTextView1;
		private TextView emptyTextView2;
		private RLottieImageView imageView;

		public EmptyTextProgressView(Context context, View progressView) {
			super(context);
			addView(progressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
			this.progressView = progressView;

			imageView = new RLottieImageView(context);
			imageView.setAnimation(R.raw.wallet_egg, 80, 80);
			imageView.setAutoRepeat(false);
			addView(imageView, LayoutHelper.createFrame(80, 80, Gravity.CENTER, 0, 4, 0, 16));
			// Tapping replays the animation from the start, but only when it is not already
			// playing.
			imageView.setOnClickListener(v -> {
				if (!imageView.isPlaying()) {
					imageView.setProgress(0.0f);
					imageView.playAnimation();
				}
			});

			emptyTextView1 = new TextView(context);
			emptyTextView1.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
			emptyTextView1.setText("No Reviews");
			emptyTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			emptyTextView1.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
			emptyTextView1.setGravity(Gravity.CENTER);
			addView(emptyTextView1, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 17, 40, 17, 0));

			emptyTextView2 = new TextView(context);
			String text = "All reviews will  appear here.";
			if (AndroidUtilities.isTablet() && !AndroidUtilities.isSmallTablet()) {
				text = text.replace('\n', ' ');
			}
			emptyTextView2.setText(text);
			emptyTextView2.setTextColor(Theme.getColor(Theme.key_emptyListPlaceholder));
			emptyTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			emptyTextView2.setGravity(Gravity.CENTER);
			emptyTextView2.setLineSpacing(AndroidUtilities.dp(2), 1);
			addView(emptyTextView2, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 17, 80, 17, 0));

			progressView.setAlpha(0f);
			imageView.setAlpha(0f);
			emptyTextView1.setAlpha(0f);
			emptyTextView2.setAlpha(0f);

			// Consumes every touch, so taps do not reach the list or the cells underneath it.
			setOnTouchListener((v, event) -> true);
		}

		public void showProgress() {
			imageView.animate().alpha(0f).setDuration(150).start();
			emptyTextView1.animate().alpha(0f).setDuration(150).start();
			emptyTextView2.animate().alpha(0f).setDuration(150).start();
			progressView.animate().alpha(1f).setDuration(150).start();
		}

		public void showTextView() {
			imageView.animate().alpha(1f).setDuration(150).start();
			emptyTextView1.animate().alpha(1f).setDuration(150).start();
			emptyTextView2.animate().alpha(1f).setDuration(150).start();
			progressView.animate().alpha(0f).setDuration(150).start();
			imageView.playAnimation();
		}

		@Override
		public boolean hasOverlappingRendering() {
			return false;
		}
	}

	/**
	 * Receives true when the successful request was an edit (type 2), and false after a create or
	 * delete.
	 */
	protected abstract void onReviewSent(boolean b);

	/**
	 * Receives the APIError message of a failed create, edit or delete.
	 */
	protected abstract void onReviewError(String msg);
}
