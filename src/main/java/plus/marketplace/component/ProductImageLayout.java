/*
 * A holder class whose only member is the nested ImageInput, describing one picture slot's source
 * and position.
 */
package plus.marketplace.component;

import plus.marketplace.data.ShopDataSerializer;

/** Holds the listing's image input: one picture slot of the photo grid. */
public class ProductImageLayout {

    /** A local file to upload (fileLocation) or a picture already on the server (productImage). */
    public static class ImageInput {
        public String fileLocation;
        public int pos;
        public ShopDataSerializer.ProductImage productImage;
    }
}
