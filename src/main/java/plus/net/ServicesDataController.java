package plus.net;

import java.util.List;

/**
 * The app's services back end (airtime top-up, payment providers). The types below are read by
 * Gson from the back end's JSON and from PlusConfig's cache.
 */
public class ServicesDataController {

    public static class TopUpConfiguration {
        public int id;
        public double bonus;
        public boolean bonus_available;
        public String bonus_starts_on;
        public String bonus_ends_on;
        public int minimumPurchase;
        public int maximumPurchase;
        public AvailableAmounts availableAmounts;
        public BonusRanges bonus_ranges;

        public static class AvailableAmounts {
            public List<Integer> conf;
        }

        public static class BonusRanges {
            public List<BonusRange> ranges;
        }

        public static class BonusRange {
            public int min;
            public int max;
            public int bonus;
        }
    }

    public static class PaymentProcessor {
        public int id;
        public String name;
    }
}
