/*
 * Runs ChatFragment against BackendServer, which starts from a JSON seed, keeps tables and records
 * the requests it gets. Tests can therefore check both what the screen shows and what it sent.
 * Each test edits the seed, starts the server, signs in, opens the fragment, then polls with
 * waitFor, which mixes fake main-looper time with short real sleeps because answers come back in
 * real time. Private fragment state is read by reflection. The messages list is newest first:
 * index 0 is the latest reply and index 1 the prompt before it.
 */
package plus.gpt;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.ChatActivityEnterView;
import org.telegram.ui.Components.ShareAlert;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;
import io.noties.markwon.core.spans.StrongEmphasisSpan;
import plus.PlusConfig;
import plus.PlusConfigTest;
import plus.gpt.cells.MessageCell;
import plus.gpt.data.AiModel;
import plus.marketplace.ProductPhotoViewer;
import plus.net.ServicesDataControllerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AI chat screen against the stand-in back end, seeded from backend/ai-chat.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ChatFragmentTest {

    /** A chunk's pace, for the tests that act while an answer streams. */
    private static final int SLOW = 100;

    private BackendServer server;
    private LaunchActivity activity;
    private ChatFragment fragment;

    @Before
    public void setUp() {
        // The config is reloaded and the size reset to medium, so each test starts from the same
        // response size whatever an earlier test saved.
        PlusConfigTest.reload();
        PlusConfig.setResponseSize("medium");
    }

    @After
    public void tearDown() {
        if (activity != null) {
            // Closing the last fragment until none remain clears the whole stack. Only then is the
            // static server stopped for the next test.
            while (activity.actionBarLayout.getLastFragment() != null) {
                activity.actionBarLayout.closeFragment(activity.actionBarLayout.getLastFragment());
            }
        }
        BackendServer.stop();
    }

    private void open(Consumer<JsonObject> seed) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/backend/ai-chat.json")) {
            JsonObject data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // The seed lets a test drop or add tables and settings before the server starts from
            // the JSON.
            seed.accept(data);
            server = BackendServer.start(data.toString());
        }
        ServicesDataControllerTest.signIn(server);
        Bundle args = new Bundle();
        args.putString("title", "Ai");
        activity = LaunchScreen.open(ChatFragment.class.getName(), args);
        fragment = (ChatFragment) activity.actionBarLayout.getLastFragment();
        // Loading counts as done when history shows or, for an empty chat, when the greeting has
        // fully faded in to alpha 1.
        waitFor(() -> !messages().isEmpty() || LaunchScreen.findText(root(), "Hey,let's start chatting").getAlpha() == 1f, "chat loaded");
    }

    private void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls for ten seconds of wall time. Each round moves the main looper 20 ms of fake time,
        // lays out, checks, then sleeps 5 ms so work off the main thread can progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LaunchScreen.layout(activity);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("timed out: " + what);
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object owner, String name) {
        try {
            // The name is always looked up on ChatFragment, whatever owner is passed. A missing
            // field fails the test as an AssertionError.
            Field f = ChatFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private ArrayList<AiModel.MessageObject> messages() {
        return field(fragment, "messages");
    }

    private ChatActivityEnterView input() {
        return field(fragment, "commentView");
    }

    private void tapSend() {
        this.<View>field(fragment, "writeButtonBackground").performClick();
        LaunchScreen.layout(activity);
    }

    private void send(String text) {
        input().getEditField().setText(text);
        tapSend();
    }

    /** The text of the newest reply as its cell shows it. */
    private CharSequence shownReply() {
        MessageCell cell = cellOf(messages().get(0));
        // The reply text sits in the cell's second child's second child. A newest message with no
        // attached cell reads as empty.
        return cell == null ? "" : ((TextView) ((ViewGroup) cell.getChildAt(1)).getChildAt(1)).getText();
    }

    private MessageCell cellOf(AiModel.MessageObject message) {
        ViewGroup list = field(fragment, "listView");
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached children are searched, and they are matched by identity, so a message
            // off screen gives null.
            if (list.getChildAt(i) instanceof MessageCell && ((MessageCell) list.getChildAt(i)).getMessageObject() == message) {
                return (MessageCell) list.getChildAt(i);
            }
        }
        return null;
    }

    private boolean generating() {
        return this.<Boolean>field(fragment, "generatingContent");
    }

    private List<JsonObject> asked() {
        List<JsonObject> bodies = new ArrayList<>();
        // The server's received list is read while holding its lock. Only bodies sent to the ask
        // path are kept, in request order.
        synchronized (server) {
            for (BackendServer.Request r : server.received) {
                if (r.path.equals("/services/gpt/ask/")) {
                    bodies.add(r.json());
                }
            }
        }
        return bodies;
    }

    private String lastStoredReply() {
        synchronized (server) {
            JsonObject last = server.table("gpt_messages").get(server.table("gpt_messages").size() - 1).getAsJsonObject();
            // Returns null when the newest stored row has no message object yet.
            return last.has("message") ? last.getAsJsonObject("message").get("content").getAsString() : null;
        }
    }

    /** The first text view under root whose text contains this, laid out or not. */
    private static TextView find(View root, String text) {
        // Every TextView is checked, shown or not, by substring, and the first hit in depth-first
        // order wins.
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps what shows this text, as a finger does: its nearest view that takes taps. */
    private void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs from the text view to the first ancestor that has a click listener and clicks
        // that.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        LaunchScreen.layout(activity);
    }

    private void tapInDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void opensWithTheHistoryAndTheBalance() throws Exception {
        open(data -> {
        });

        assertEquals(2, messages().size());
        assertEquals("What is a rainbow?", ((AiModel.UserChat) messages().get(1)).prompt.content);
        assertNotNull(LaunchScreen.findText(root(), "50 "));
    }

    @Test
    public void opensEmptyWithTheLogoGreetingAndPromptCards() throws Exception {
        open(data -> data.remove("gpt_messages"));

        assertTrue(messages().isEmpty());
        List<String> texts = LaunchScreen.texts(root());
        assertTrue(texts.contains("Hulu Ai"));
        assertTrue(texts.contains("Hey,let's start chatting"));
        assertTrue(texts.contains("Explain how a rainbow forms"));
    }

    @Test
    public void aTappedPromptCardFillsTheInput() throws Exception {
        open(data -> data.remove("gpt_messages"));

        LaunchScreen.tapRow(activity, "Write a short poem about the sea");

        assertEquals("Write a short poem about the sea", input().getEditField().getText().toString());
    }

    @Test
    public void aSentPromptStreamsItsAnswerInAsMarkdown() throws Exception {
        // SLOW sets the server's chunk delay, so a partial answer can be seen before the rest
        // arrives.
        open(data -> data.addProperty("gpt_chunk_delay_ms", SLOW));

        send("tell me about clouds");
        waitFor(() -> shownReply().length() > 0, "first chunk");
        String partial = shownReply().toString();
        waitFor(() -> !generating(), "whole answer");

        CharSequence whole = shownReply();
        assertTrue(partial.length() < whole.length());
        // The whole reply is a heading, then the prompt, then its words rotated by one. Once the
        // markdown is rendered, the heading's bold becomes a single StrongEmphasisSpan.
        assertEquals("Answer to tell me about clouds\n\ntell me about clouds\nme about clouds tell", whole.toString().trim());
        assertEquals(1, ((Spanned) whole).getSpans(0, whole.length(), StrongEmphasisSpan.class).length);
        assertEquals("tell me about clouds", ((AiModel.UserChat) messages().get(1)).prompt.content);
        assertEquals(AiModel.MessageObject.SentState.DILIVERED, ((AiModel.UserChat) messages().get(1)).sentState);
        // The first ask carries session id 3, and the input is cleared once the prompt is sent.
        assertEquals(3, asked().get(0).get("session_id").getAsInt());
        assertEquals("", input().getEditField().getText().toString());
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        open(data -> {
        });

        send("");
        // A condition that is already true still runs one round of idling and layout. The extra
        // 500 ms gives any send time to show up.
        waitFor(() -> true, "idle");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(2, messages().size());
        assertTrue(asked().isEmpty());
    }

    @Test
    public void theSendButtonStopsARunningAnswer() throws Exception {
        open(data -> data.addProperty("gpt_chunk_delay_ms", SLOW));
        // Large asks for a longer answer, so chunks are still arriving when send is tapped a
        // second time.
        PlusConfig.setResponseSize("large");

        send("one two three four five six seven eight");
        waitFor(() -> shownReply().length() > 0, "first chunk");
        // Tapping send again while generating stops the answer. regenerateButton getting a tag
        // marks that regeneration is offered.
        tapSend();
        waitFor(() -> this.<View>field(fragment, "regenerateButton").getTag() != null, "regenerate offered");
        String stopped = shownReply().toString();
        // 500 ms of fake time plus 300 ms of real time would let any late chunk land. The shown
        // text must not change and never reaches the line numbered 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        LaunchScreen.layout(activity);

        assertEquals(stopped, shownReply().toString());
        assertFalse(stopped.contains("4."));
        assertFalse(generating());
        waitFor(() -> lastStoredReply() != null, "the stopped reply kept");
        // The partial reply is stored as raw markdown, beginning with the bold heading.
        assertTrue(lastStoredReply().startsWith("**Answer**"));
        assertFalse(lastStoredReply().contains("4."));
    }

    @Test
    public void regenerateResendsTheLastPrompt() throws Exception {
        open(data -> data.addProperty("gpt_chunk_delay_ms", SLOW));
        send("one two three four five six seven eight nine ten");
        waitFor(() -> shownReply().length() > 0, "first chunk");
        tapSend();
        waitFor(() -> this.<View>field(fragment, "regenerateButton").getTag() != null, "regenerate offered");

        this.<View>field(fragment, "regenerateButton").performClick();
        // Six messages: the two seeded ones, the stopped prompt and reply, then the regenerated
        // prompt and reply.
        waitFor(() -> messages().size() == 6 && !generating(), "second answer");

        assertEquals(2, asked().size());
        assertEquals(asked().get(0).get("prompt"), asked().get(1).get("prompt"));
        // The regenerated answer ends with the prompt's words rotated by one.
        assertTrue(shownReply().toString().trim().endsWith("\ntwo three four five six seven eight nine ten one"));
    }

    @Test
    public void aPromptsSheetRegeneratesItButNotWhileGenerating() throws Exception {
        open(data -> data.addProperty("gpt_chunk_delay_ms", SLOW));
        AiModel.MessageObject rainbow = messages().get(1);
        send("first question here");
        waitFor(() -> shownReply().length() > 0 && generating(), "first chunk");
        Dialog before = ShadowDialog.getLatestDialog();
        cellOf(rainbow).performClick();
        // The latest dialog is the same object as before, so tapping an old prompt while an answer
        // streams opened nothing.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        waitFor(() -> !generating(), "first answer");

        cellOf(rainbow).performClick();
        tapInDialog("Regenerate response");
        // Six messages: the two seeded ones, the first question and its answer, then the re-asked
        // rainbow prompt (newest at index 1) and its answer.
        waitFor(() -> messages().size() == 6 && !generating(), "regenerated answer");

        assertEquals("What is a rainbow?", asked().get(1).get("prompt").getAsString());
        assertEquals("What is a rainbow?", ((AiModel.UserChat) messages().get(1)).prompt.content);
    }

    @Test
    public void aPickedCharacterAnswersUntilTheStripIsTapped() throws Exception {
        open(data -> {
        });
        input().getEmojiButton().performClick();
        tapInDialog("Poet");
        TextView strip = field(fragment, "promotTextView");
        assertEquals("\u270D\uFE0FPoet", strip.getText().toString());
        assertTrue(strip.isShown());

        send("the moon");
        waitFor(() -> messages().size() == 4 && !generating(), "answer");
        assertTrue(shownReply().toString().startsWith("Poet to the moon"));
        // Picking the character changes the ask's menu from chat to poet, and the reply opens with
        // the character's name.
        assertEquals("poet", asked().get(0).get("menu").getAsString());

        // Tapping the strip hides it and sends later asks with the chat menu again.
        strip.performClick();
        LaunchScreen.layout(activity);
        assertFalse(strip.isShown());
        send("the sun");
        waitFor(() -> messages().size() == 6 && !generating(), "answer");
        assertEquals("chat", asked().get(1).get("menu").getAsString());
    }

    @Test
    public void imageModeShowsThePictureThatOpensInTheViewer() throws Exception {
        open(data -> {
        });
        input().getEmojiButton().performClick();
        tapInDialog("Generate an image");

        send("a red lion");
        // Image mode ends with a PhotoMessageObject as the newest item, and the prompt still has a
        // cell of its own.
        waitFor(() -> messages().get(0) instanceof AiModel.PhotoMessageObject, "picture");
        assertEquals(4, messages().size());
        assertEquals("a red lion", ((AiModel.UserChat) messages().get(1)).prompt.content);
        assertNotNull(cellOf(messages().get(1)));

        cellOf(messages().get(0)).performClick();
        LaunchScreen.layout(activity);
        BaseFragment viewer = activity.actionBarLayout.getLastFragment();
        assertTrue(viewer instanceof ProductPhotoViewer);
        // Clicking the picture pushes ProductPhotoViewer, which counts one picture of one.
        assertNotNull(LaunchScreen.findText(root(), "1 / 1"));
    }

    @Test
    public void anAnswerIsCopiedTranslatedOrShared() throws Exception {
        open(data -> {
        });
        MessageCell answer = cellOf(messages().get(0));

        answer.performClick();
        tapInDialog("Copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the answer's raw markdown, asterisks kept, on the clipboard.
        assertEquals("A **rainbow** is sunlight split into colours by raindrops.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(LaunchScreen.findText(root(), "Text copied to clipboard"));

        answer.performClick();
        tapInDialog("Translate");
        // The translate dialog shows the same raw text. find is used because that text may not be
        // laid out.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A **rainbow** is sunlight split into colours by raindrops."));

        answer.performClick();
        tapInDialog("Share");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareAlert);
    }

    @Test
    public void olderPagesLoadWhileScrollingUpAndTheFirstSessionStays() throws Exception {
        open(data -> {
            JsonArray history = new JsonArray();
            for (int i = 1; i <= 30; i++) {
                // Thirty rows with ids 1 to 30: the first ten are in session 1 and the rest in
                // session 2. Each row is a second later than the one before, so id 30 is the
                // newest.
                JsonObject item = JsonParser.parseString("{\"id\":" + i + ",\"user_id\":7,\"chat_gpt_session\":" + (i <= 10 ? 1 : 2)
                        + ",\"prompt\":{\"content\":\"question " + i + "\"},\"created_at\":\"2024-01-01T10:00:" + String.format("%02d", i) + "Z\"}").getAsJsonObject();
                history.add(item);
            }
            data.add("gpt_messages", history);
        });
        // Only the newest 20 rows load at first.
        assertEquals(20, messages().size());

        ((androidx.recyclerview.widget.RecyclerView) field(fragment, "listView")).scrollToPosition(19);
        // Scrolling to position 19, the oldest loaded row, pulls in the remaining ten.
        waitFor(() -> messages().size() == 30, "older page");

        assertEquals("question 1", ((AiModel.UserChat) messages().get(29)).prompt.content);
        // After session 1's rows load, session_id stays at 2, the session of the newest rows.
        assertEquals(2, this.<Integer>field(fragment, "session_id").intValue());
    }

    @Test
    public void coinOffersOpenAndAnUnpaidPurchaseAddsNoCoins() throws Exception {
        open(data -> {
        });

        LaunchScreen.findText(root(), "50 ").performClick();
        waitFor(() -> activity.actionBarLayout.getLastFragment() instanceof GptSubscriptionFragment, "offers");
        assertNotNull(LaunchScreen.findText(root(), "Starter \u00B7 50 \uD83D\uDC8E"));
        assertNotNull(LaunchScreen.findText(root(), "50 \uD83D\uDC8E"));

        tap(root(), "Plus \u00B7 200");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "payment answer");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The payment was not completed."));
        assertEquals(30, server.table("gpt_wallets").get(0).getAsJsonObject().get("transferable_coin_balance").getAsInt());

        ShadowDialog.getLatestDialog().dismiss();
        synchronized (server) {
            // The stored transferable balance is raised from 30 to 130 under the server's lock.
            // The shown balance then goes from 50 to 150, staying 20 above the stored figure in
            // both states.
            server.table("gpt_wallets").get(0).getAsJsonObject().addProperty("transferable_coin_balance", 130);
        }
        // Finishing the offers screen returns to the chat, where the new balance must appear.
        activity.actionBarLayout.getLastFragment().finishFragment();
        waitFor(() -> LaunchScreen.findText(root(), "150 ") != null, "credited balance");
    }

    @Test
    public void theResponseSizeIsSavedAndAsksForLongerAnswers() throws Exception {
        open(data -> {
        });
        // The action-bar item tagged 1 opens the response-size dialog. Applying without picking a
        // size keeps medium.
        activity.actionBarLayout.getLastFragment().getActionBar().findViewWithTag(1).performClick();
        tapInDialog("APPLY");
        assertEquals("medium", PlusConfig.responseSize);
        activity.actionBarLayout.getLastFragment().getActionBar().findViewWithTag(1).performClick();
        tapInDialog("large");
        tapInDialog("APPLY");

        assertEquals("large", PlusConfig.responseSize);
        // Reloading the config shows that large was saved, not just held in memory.
        PlusConfigTest.reload();
        assertEquals("large", PlusConfig.responseSize);
        send("a b");
        waitFor(() -> messages().size() == 4 && !generating(), "answer");
        assertEquals("large", asked().get(0).get("response_size").getAsString());
        // With the large size, the two-word prompt yields six lines once trimmed.
        assertEquals(6, shownReply().toString().trim().split("\n").length);
    }

    @Test
    public void aFailedAnswerTakesBackItsPromptAndPlaceholderOnly() throws Exception {
        open(data -> {
        });
        // Stopping the server after the chat has opened makes the next send fail.
        BackendServer.stop();

        send("will this fail");
        waitFor(() -> this.<View>field(fragment, "regenerateButton").getTag() != null, "regenerate offered");

        // Only the failed prompt and its placeholder are taken back. The two seeded messages
        // remain, with the rainbow prompt again at index 1.
        assertEquals(2, messages().size());
        assertEquals("What is a rainbow?", ((AiModel.UserChat) messages().get(1)).prompt.content);
        assertFalse(generating());
    }

    @Test
    public void runningOutOfCoinsPutsTheOfferInPlaceOfTheAnswer() throws Exception {
        open(data -> {
            data.remove("gpt_messages");
            data.remove("gpt_wallets");
        });

        send("hello there");
        // With no wallet, the send ends with a PromoChat as the only message, in place of the
        // prompt and its answer.
        waitFor(() -> !messages().isEmpty() && messages().get(0) instanceof AiModel.PromoChat, "promo");

        assertEquals(1, messages().size());
        assertNotNull(find(root(), "You have no coins left."));
        LaunchScreen.findText(root(), "PURCHASE \uD83D\uDC8E").performClick();
        waitFor(() -> activity.actionBarLayout.getLastFragment() instanceof GptSubscriptionFragment, "offers");
    }

    @Test
    public void aReboundCellNeitherLosesNorRepeatsChunks() throws Exception {
        open(data -> {
        });
        // The reply streams under key 99, its replayHash written as a string.
        AiModel.AssistantChat reply = new AiModel.AssistantChat();
        reply.message = new AiModel.NestedJson();
        reply.message.content = "";
        reply.replayHash = 99;
        AiModel.UserChat prompt = (AiModel.UserChat) messages().get(1);
        MessageCell first = new MessageCell(activity, new AiModel.DataItem(), fragment);
        MessageCell second = new MessageCell(activity, new AiModel.DataItem(), fragment);
        TextStreamController streams = TextStreamController.getInstance(0);

        // Trace: both cells are bound when "one " arrives, only the first when "two" arrives, and
        // none for " three"; then the first is bound again. The content must read "one two three",
        // each chunk appearing exactly once.
        first.setMessageObject(reply, false);
        second.setMessageObject(reply, false);
        streams.onProgress("99", chunk("one "));
        second.setMessageObject(prompt, false);
        streams.onProgress("99", chunk("two"));
        first.setMessageObject(prompt, false);
        streams.onProgress("99", chunk(" three"));
        first.setMessageObject(reply, false);

        assertEquals("one two three", reply.message.content);
    }

    /**
     * Builds a stream chunk that carries only text content.
     */
    private static AiModel.TextStream chunk(String content) {
        AiModel.TextStream stream = new AiModel.TextStream();
        stream.content = content;
        return stream;
    }
}
