/*
 * Serves one lazily created manager per account. It caches that account's AI characters and passes
 * history page requests on to ServicesDataController. The first history load starts a character
 * fetch, whose callback fills the list later, so getAICharacters can be empty right after that
 * load. loadingCharacters keeps a second fetch from starting while one is pending. A failed fetch
 * leaves the list as it was, so the next history load retries.
 */
package plus.ai;

import java.util.ArrayList;

import org.telegram.messenger.UserConfig;

import plus.net.ServicesDataController;

/**
 * The AI characters of an account, chat modes with a persona that the back end offers, and the
 * account's chat history pages.
 */
public class AICharacterManager {

    /**
     * Extends the chat mode, so a character can be offered wherever a mode is expected; prompts
     * adds its suggested openers.
     */
    public static class AICharacter extends AIManager.AIMChatMenu {
        public ArrayList<Prompt> prompts;

        /** A suggested prompt: an emoji icon, a short title and the text it fills in. */
        public static class Prompt {
            public String icon;
            public String title;
            public String description;

            public Prompt(String icon, String title, String description) {
                this.icon = icon;
                this.title = title;
                this.description = description;
            }
        }
    }

    /** Suggested prompts for an empty chat. */
    public static class TestPromptsGenerator {
        /**
         * Builds a new list on each call with four fixed prompts; the last one carries math in
         * dollar-sign delimiters.
         */
        public static ArrayList<AICharacter.Prompt> generateTestPrompts() {
            ArrayList<AICharacter.Prompt> prompts = new ArrayList<>();
            prompts.add(new AICharacter.Prompt("\u270D\uFE0F", "Write", "Write a short poem about the sea"));
            prompts.add(new AICharacter.Prompt("\uD83D\uDCA1", "Explain", "Explain how a rainbow forms"));
            prompts.add(new AICharacter.Prompt("\uD83C\uDF0D", "Plan", "Plan a weekend trip to the mountains"));
            prompts.add(new AICharacter.Prompt("\uD83E\uDDEE", "Solve", "Solve $x^2 - 4 = 0$ step by step"));
            return prompts;
        }
    }

    private static final AICharacterManager[] instances = new AICharacterManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final ArrayList<AICharacter> characters = new ArrayList<>();
    private boolean loadingCharacters;

    private AICharacterManager(int account) {
        currentAccount = account;
    }

    public static synchronized AICharacterManager getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new AICharacterManager(account);
        }
        return instances[account];
    }

    /** One page of the chat history; the answer comes as didChatSessionsMessageLoaded. */
    public int loadMessage(int type, String next, int classGuid) {
        // While a fetch is pending the list is still empty, so this branch runs again and the
        // loading flag stops a duplicate request.
        if (characters.isEmpty()) {
            loadAICharacters();
        }
        // Passes ServicesDataController's int result through unchanged.
        return ServicesDataController.getInstance(currentAccount).loadMessage(type, next, classGuid);
    }

    /** The characters loaded so far (from the first history load on). */
    public ArrayList<AICharacter> getAICharacters() {
        // Returns the live list rather than a copy; the fetch callback clears it and refills it in
        // place, so holders see the update.
        return characters;
    }

    @SuppressWarnings("unchecked")
    private void loadAICharacters() {
        if (loadingCharacters) {
            return;
        }
        loadingCharacters = true;
        ServicesDataController.getInstance(currentAccount).getAICharacters((response, error) -> {
            // Reset before the outcome is checked, so a failed fetch can be retried.
            loadingCharacters = false;
            if (error == null && response != null) {
                characters.clear();
                // The cast is unchecked, so a response holding other element types fails only
                // later, when an element is read as AICharacter.
                characters.addAll((ArrayList<AICharacter>) response);
            }
        });
    }
}
