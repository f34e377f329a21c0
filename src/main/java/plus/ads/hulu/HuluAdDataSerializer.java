/*
 * Plain public-field classes that Gson fills by matching field names to JSON keys, so renaming a
 * field breaks the mapping. A native ad carries its text, its links and a list of resources, each
 * of which holds a typed media URL. The config holds only a click-tracking flag, which is false by
 * default.
 */
package plus.ads.hulu;

import java.util.List;

/**
 * Gson models of the app's ad endpoint ({"data":[ad, ...]}) and of the saved ad configuration.
 */
public class HuluAdDataSerializer {

    public static class HuluAdResponse {

        public static class HuluNativeAd {
            public String id;
            public String link;
            public String clickUrl;
            public String actionText;
            public String title;
            public String description;
            /**
             * Stays null when the JSON has no such key, so readers must check it before iterating.
             */
            public List<AdResource> adResource;

            public static class AdResource {
                /** For example "horizontal_photo". */
                public String type;
                public Media media;
            }

            public static class Media {
                public String mediaUrl;
            }

            @Override
            public String toString() {
                // Shows only the id, title and link, to keep log lines short.
                return "HuluNativeAd{id=" + id + ", title=" + title + ", link=" + link + "}";
            }
        }
    }

    public static class HuluConfig {

        public boolean trackClicks;

        public boolean isTrackClicks() {
            return trackClicks;
        }
    }
}
