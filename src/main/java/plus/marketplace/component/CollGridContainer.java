/*
 * Shows a section of collections made of a header with a More action, a two-column grid of up to
 * six collection images, and a 210dp loading placeholder. setField starts a remote load through
 * ShopDataController and marks the container as loading. The reply arrives through
 * didRemoteDataLoaded and is applied only when its guid, request key and field key match this
 * container. setData then stores the list, recomputes the row range and swaps the placeholder for
 * the grid. The constructor registers the observer, and onDestroy removes it.
 */
package plus.marketplace.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.CollectionFragment;
import plus.marketplace.MoreCollectionFragment;
import plus.marketplace.cells.HeaderMoreCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

@SuppressLint("ViewConstructor")
public class CollGridContainer extends MarketSuperLayout implements NotificationCenter.NotificationCenterDelegate {

    private final int currentAccount = UserConfig.selectedAccount;
    private BaseFragment parentFragment;
    /**
     * Passed with each request and compared with args[3] of every reply, so replies meant for
     * other screens are ignored.
     */
    private final int parentClassGuid;
    /**
     * Set after a successful reply. From then on, setField reloads only when forceRefresh is true.
     */
    private boolean dataloaded;
    /**
     * Blocks a new request while one is pending. It is cleared by a matching success, or by a
     * failed ui_collection_list reply for this guid.
     */
    private boolean loading;

    /**
     * Rows from collStartRow up to, but not including, collEndRow are collection cells. Both
     * bounds are -1 when the list is empty.
     */
    private int rowCount;
    private int collStartRow;
    private int collEndRow;

    private HeaderMoreCell headerMoreCell;
    private RecyclerListView listView;
    private ShopAdapter adapter;
    private ArrayList<ShopDataSerializer.Collection> collections = new ArrayList<>();
    /**
     * Next-page token from the latest applied reply, handed on to MoreCollectionFragment.
     */
    private String next;
    /**
     * Null until setField is called. Its key must equal args[6] for a success reply to be applied.
     */
    private ShopDataSerializer.FieldSet field;
    private FrameLayout loadingLayout;

    public CollGridContainer(Context context, BaseFragment parentFragment, int guid) {
        super(context);

        this.parentFragment = parentFragment;
        this.parentClassGuid = guid;

        // More hands the list and token loaded so far to MoreCollectionFragment, which the parent
        // fragment presents.
        addView(headerMoreCell = new HeaderMoreCell(context) {
            @Override
            protected void onMorePressed() {
                MoreCollectionFragment fragment = new MoreCollectionFragment(collections, next);
                CollGridContainer.this.parentFragment.presentFragment(fragment);
            }
        }, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 40, Gravity.LEFT | Gravity.TOP));

        listView = new RecyclerListView(context);
        listView.setTag(9);
        listView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        listView.setLayoutManager(new GridLayoutManager(context, 2) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        ((GridLayoutManager) listView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Collection rows take one of the two spans, giving two per line. Any other row
                // type takes the full width.
                if (adapter.getItemViewType(position) == 1) {
                    return 1;
                }
                return 2;
            }
        });
        listView.setAdapter(adapter = new ShopAdapter());
        // With no item animator or layout animation, a full refresh redraws the grid without
        // transitions.
        listView.setItemAnimator(null);
        listView.setVisibility(GONE);
        // Nested scrolling is off, and the list is sized with WRAP_CONTENT, so the grid sits
        // inside an outer scroller instead of scrolling on its own.
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutAnimation(null);
        addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, 40, 0, 0));
        listView.setOnItemClickListener((view, position) -> {
            // The adapter position is used directly as the collections index, because collStartRow
            // is 0 whenever rows exist. The bounds check ignores other positions.
            if (position >= 0 && position < collections.size()) {
                ShopDataSerializer.Collection collection = collections.get(position);
                CollGridContainer.this.parentFragment.presentFragment(new CollectionFragment(collection));
            }
        });
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 4dp on every side gives 8dp between neighbouring cells. Together with the list's
                // 8dp side padding, the outer gap is 12dp.
                outRect.left = AndroidUtilities.dp(4);
                outRect.right = AndroidUtilities.dp(4);
                outRect.bottom = AndroidUtilities.dp(4);
                outRect.top = AndroidUtilities.dp(4);
            }
        });

        loadingLayout = new FrameLayout(context);
        loadingLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        // Placeholder shown in the 210dp frame until the first data arrives.
        LoadingView loadingView = new LoadingView(context) {
            @Override
            public int getColumnsCount() {
                return 4;
            }
        };
        loadingView.setIsSingleCell(false);
        loadingView.setViewType(8);
        loadingLayout.addView(loadingView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 16, 0, 16));
        addView(loadingLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 210));

        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didRemoteDataLoaded);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didRemoteDataLoaded) {
            // Argument layout: [0] success flag, [1] request key, [2] collection list, [3] guid,
            // [4] next page, [6] field key.
            int guid = (int) args[3];
            boolean ok = (boolean) args[0];
            String key = (String) args[1];
            if(ok) {
                String key1 = (String) args[4];
                String key2 = (String) args[6];
                if(guid == parentClassGuid && key.equals("ui_collection_list") && field != null && field.key.equals(key2)) {
                    setNext(key1);
                    setData((ArrayList<ShopDataSerializer.Collection>) args[2]);
                    dataloaded = true;
                    loading = false;
                }
            }
            else {
                // A failure clears only the loading flag, with no field check, so the same field
                // can be requested again. dataloaded keeps its earlier value.
                if(key.equals("ui_collection_list") && guid == parentClassGuid) {
                    loading = false;
                }
            }
        }
    }

    /**
     * Does nothing when field is null or a request is pending. After a successful load it returns
     * early unless forceRefresh is set; for example, dataloaded true with forceRefresh false keeps
     * the current grid. Otherwise it stores the field, sets loading, updates the header and
     * requests field.remote with this container's guid.
     */
    public void setField(ShopDataSerializer.FieldSet field, boolean forceRefresh) {
        if(field != null && !loading) {
            if(dataloaded && !forceRefresh) return;
            this.field = field;
            loading = true;
            if(headerMoreCell != null) {
                headerMoreCell.setHeaderTextAndIcon(field.header, "More".toUpperCase(), R.drawable.message_arrow);
            }
            ShopDataController.getInstance(currentAccount).loadRemoteData(field.remote, field.type, field.key, parentClassGuid);
        }
    }

    @Override
    public void onDestroy() {
        // The owner must call this, because the observer is added in the constructor rather than
        // on attach.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didRemoteDataLoaded);
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setData(ArrayList<ShopDataSerializer.Collection> collections) {
        // Stores the reference, not a copy. Row bounds come from updateRow, so content changes
        // take effect only through another setData call.
        this.collections = collections;
        updateRow();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listView.getVisibility() != VISIBLE) {
            listView.setVisibility(VISIBLE);
        }
        if (loadingLayout.getVisibility() == VISIBLE) {
            loadingLayout.setVisibility(GONE);
        }
    }

    /**
     * Caps the grid at six cells. For example, 10 collections give rows 0 to 5, with collEndRow
     * and rowCount both 6. An empty list gives rowCount 0 and both bounds -1.
     */
    public void updateRow() {
        rowCount = 0;
        int photosCount = collections.size();
        if (photosCount > 0) {
            if (photosCount > 6) photosCount = 6;
            collStartRow = rowCount;
            rowCount += photosCount;
            collEndRow = rowCount;
        } else {
            collStartRow = -1;
            collEndRow = -1;
        }
    }

    /**
     * Width of one of i equal columns with 2dp gaps between them, taken from a fixed 490dp on
     * tablets and from the screen width otherwise. For example, a 1080px screen at density 3 with
     * i = 2 gives (1080 - 6) / 2 = 537px.
     */
    public static int getItemSize(int i) {
        int size;
        if (AndroidUtilities.isTablet()) {
            size = (AndroidUtilities.dp(490) - (i - 1) * AndroidUtilities.dp(2)) / i;
        } else {
            size = (AndroidUtilities.displaySize.x - (i - 1) * AndroidUtilities.dp(2)) / i;
        }
        return size;
    }

    private class ShopAdapter extends RecyclerListView.SelectionAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Type 1 is a collection image. Other types get a TextCell that is bound as a More
            // Collections button.
            if (viewType == 1) {
                view = new CollGridCell(getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                view = new TextCell(getContext());
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // When both bounds are -1, no position is type 1.
            if (position >= collStartRow && position < collEndRow) {
                return 1;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                ((CollGridCell) holder.itemView).setColl(collections.get(position));
            } else if (holder.getItemViewType() == 2) {
                TextCell cell = (TextCell) holder.itemView;
                cell.getTextView().setGravity(Gravity.CENTER);
                cell.getTextView().setText("More Collections");
                cell.setBackground(ShopUtils.createRoundStrokeDrwable(8, 3, Theme.key_dialogTextBlack, 0));
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row accepts taps. The item click listener itself filters positions by the
            // collections range.
            return true;
        }
    }


    /**
     * Grid cell that draws its image straight onto the canvas through an ImageReceiver rather than
     * through a child view.
     */
    public static class CollGridCell extends FrameLayout {

        private ImageReceiver imageReceiver;

        public CollGridCell(Context context) {
            super(context);

            // Needed for onDraw to run, since this FrameLayout has no background or children to
            // draw.
            setWillNotDraw(false);

            imageReceiver = new ImageReceiver(this);
            imageReceiver.setCrossfadeWithOldImage(true);
            imageReceiver.setAspectFit(false);
            imageReceiver.setCrossfadeAlpha((byte) 2);
            imageReceiver.setRoundRadius(AndroidUtilities.dp(4));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The image bounds are reset from the current size on each draw, so they follow any
            // resize.
            imageReceiver.setImageCoords(0, 0, getWidth(), getHeight());
            imageReceiver.draw(canvas);

            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is fixed at half a two-column cell width, whatever width is offered. For
            // example, 537 / 2 = 268px in the 1080px screen example.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getItemSize(2) / 2, MeasureSpec.EXACTLY));
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The receiver is attached and detached together with the view, so it follows the
            // view's window lifecycle.
            imageReceiver.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            imageReceiver.onDetachedFromWindow();
        }

        public void setColl(ShopDataSerializer.Collection collection) {
            // A collection without a photo leaves path as null. nophotos3 is passed as the
            // placeholder drawable.
            String path = null;
            if(collection.photo != null && collection.photo.photo != null) {
                path = collection.photo.photo;
            }
            // Builds a size filter such as "268_268" that matches the fixed cell height.
            String text = (getItemSize(2) / 2) + "_" + (getItemSize(2) / 2);
            imageReceiver.setImage(ImageLocation.getForPath(path), text, getResources().getDrawable(R.drawable.nophotos3),null, 0, 1);
        }
    }

}
