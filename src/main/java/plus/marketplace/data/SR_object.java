/*
 * Groups request body classes whose field names become the JSON keys when Gson serializes them.
 */
package plus.marketplace.data;

/**
 * Request bodies sent to the marketplace back end (Gson).
 */
public class SR_object {

    /** A price offer on a product; message_link points at the offer message sent to the seller. */
    public static class create_offer_req {
        public String note;
        public double price;
        public String message_link;
    }
}
