/*
 * Plain public fields with no logic, filled from and written to JSON by field name. Prompts,
 * replies, coin offers and photos all extend MessageObject, so they share the session and hash
 * fields and can sit in one list.
 */
package plus.gpt.data;

/**
 * Gson models of the AI chat: the history items, the streamed reply chunks, the coin wallet and
 * the coin offers.
 */
public class AiModel {

    /** One history item; chat_gpt_session is the chat session it belongs to. */
    public static class MessageObject {
        public enum SentState {
            PENDING,
            /**
             * Gson writes and reads an enum by its constant name by default, so renaming a
             * constant changes the stored and parsed form.
             */
            DILIVERED
        }

        public int chat_gpt_session;
        /**
         * For a UserChat this is the key that TextStreamController uses, as a string.
         */
        public int hash;
    }

    public static class NestedJson {
        public String content;
    }

    /** A prompt; hash is the prompt text's hashCode(). */
    public static class UserChat extends MessageObject {
        public NestedJson prompt;
        public SentState sentState;
    }

    /** A text reply; replayHash is its prompt's hash, loaded is set once the reply is complete. */
    public static class AssistantChat extends MessageObject {
        public NestedJson message;
        /**
         * Matching replayHash to a UserChat's hash pairs a reply with its prompt; "" + replayHash
         * is its stream key.
         */
        public int replayHash;
        public boolean loaded;
    }

    /** An offer to buy coins, shown in place of a reply when the coins ran out. */
    public static class PromoChat extends MessageObject {
        public NestedJson message;
    }

    public static class PhotoMessageObject extends MessageObject {
        public PhotoJson message;

        public static class PhotoJson {
            public Photo content;
        }

        public static class Photo {
            /**
             * Three forms of the same picture, kept as strings as received.
             */
            public String image;
            public String imageVariantThumbnail;
            public String imageVariantStripped;
        }
    }

    /** One chunk of a streamed reply: content is appended to what came before. */
    public static class TextStream {
        public int session_id;
        public String content;
    }

    public static class Wallet {
        public int transferable_coin_balance;
        public int non_transferable_coin_balance;
    }

    public static class CoinOffer {
        public int id;
        public String title;
        public int coins;
        /**
         * A double, so prices carry fractions; formatting is left to the code that shows the
         * offer.
         */
        public double price;
    }

    /** Who the chat is with: the name and image shown for the assistant. */
    public static class DataItem {
        public String name;
        public String image;
    }
}
