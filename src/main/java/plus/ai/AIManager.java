package plus.ai;

/**
 * The AI chat's modes.
 */
public class AIManager {

    /** A chat mode; its slug is sent with each prompt. */
    public static class AIMChatMenu {
        public String slug;
    }
}
