/*
 * Describes chat modes by slug, emoji and description. getMenus builds a new list on each call,
 * with the default "chat" mode first and then the image mode. The image mode's slug comes from the
 * enum, so its value lives in one place.
 */
package plus.ai;

import java.util.ArrayList;

/**
 * The AI chat's modes.
 */
public class AIManager {

    /** A chat mode; its slug is sent with each prompt. */
    public static class AIMChatMenu {
        public String slug;
        public String emoji;
        public String longDescription;

        /**
         * Needed by subclasses such as AICharacter, whose implicit constructor calls it.
         */
        public AIMChatMenu() {
        }

        public AIMChatMenu(String slug, String emoji, String longDescription) {
            this.slug = slug;
            this.emoji = emoji;
            this.longDescription = longDescription;
        }
    }

    /** The modes that do something other than chat; their slug picks the call to make. */
    public enum TelegramIntegrationFeature {
        GENERATE_IMAGE("generate_image");

        private final String slug;

        TelegramIntegrationFeature(String slug) {
            this.slug = slug;
        }

        public String getSlug() {
            return slug;
        }
    }

    /**
     * Returns a new instance on each call, so no caller can change a shared default.
     */
    public static AIMChatMenu getDefaltMenu() {
        return new AIMChatMenu("chat", "\uD83E\uDD16", "ChatGPT");
    }

    /** The modes PromptBottomSheet offers: the default chat first. */
    public static ArrayList<AIMChatMenu> getMenus() {
        ArrayList<AIMChatMenu> menus = new ArrayList<>();
        menus.add(getDefaltMenu());
        menus.add(new AIMChatMenu(TelegramIntegrationFeature.GENERATE_IMAGE.getSlug(), "\uD83C\uDFA8", "Generate an image"));
        return menus;
    }
}
