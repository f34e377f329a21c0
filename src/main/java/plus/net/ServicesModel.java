/*
 * Plain data holders with public fields and no behaviour, each filled from one services response;
 * the nested classes share no state and need no call order.
 */
package plus.net;

/**
 * Gson models of the services back end (escrow, airtime) that the screens read.
 */
public class ServicesModel {

    public static class PaymentProvider {
        public int id;
        public String name;
        public String image;
        public String value;
    }

    public static class EscrowBalance {
        public double balance;
        /**
         * With Gson's default naming, this field is matched only by a JSON key spelled exactly
         * escrowed_balance, unlike the camel-case fields elsewhere in this class.
         */
        public double escrowed_balance;
    }

    /** One label/value line of a status dialog. */
    public static class ExtraResponse {
        public String label;
        public String value;
    }

    /** totalAmount: the amount spent in the period; last: the period's label. */
    public static class TransactionSummaryModel {
        public String totalAmount;
        public String last;
    }
}
