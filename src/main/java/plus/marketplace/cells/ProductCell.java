/*
 * Adapts ProductItemCell to the narrower interface used by the marketplace lists. setDelegate
 * wraps the caller's Delegate in a ProductItemCell.Delegate that forwards shop taps and likes. The
 * like is sent with this ProductCell as its cell. The two setData overloads only forward to the
 * base class setters.
 */
package plus.marketplace.cells;

import android.content.Context;

import plus.marketplace.data.ShopDataSerializer;

/**
 * The product card of the marketplace lists: ProductItemCell under the name and calls its callers
 * use. type 0 is the grid card; any other type (the strips pass 40) leaves a wider inset.
 */
public class ProductCell extends ProductItemCell {

    public interface Delegate {
        /** The heart was tapped; liked is the state before the tap. */
        default void onProductLiked(long channelId, int productId, boolean liked, ProductCell cell) {
        }

        default void onShopPressed(long channelId) {
        }
    }

    public ProductCell(Context context) {
        this(context, 0);
    }

    public ProductCell(Context context, int type) {
        super(context, type);
    }

    public void setDelegate(Delegate delegate) {
        // A null delegate clears the base delegate instead of wrapping null.
        setDelegate(delegate == null ? null : new ProductItemCell.Delegate() {
            @Override
            public void onShopClicked(long shopId) {
                delegate.onShopPressed(shopId);
            }

            @Override
            public void onProductLiked(long id, int pid, boolean isLiked) {
                // The four-argument call below, made on the same tap, reports the like.
            }

            @Override
            public void onProductLiked(long id, int pid, boolean isLiked, ProductItemCell cell) {
                // Passes this ProductCell as the cell, so the caller gets the type it works with
                // and not the base type.
                delegate.onProductLiked(id, pid, isLiked, ProductCell.this);
            }
        });
    }

    public void setData(ShopDataSerializer.FeaturedProduct product) {
        setFeatureProduct(product);
    }

    public void setData(ShopDataSerializer.ProductColl product) {
        setProductColl(product);
    }
}
