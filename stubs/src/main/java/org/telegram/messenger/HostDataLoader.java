// Fills the host stand-in from a run's data file (the same file that seeds the back end): the keys
// "channels", "users" and "messages" become chats, users, dialogs and channel posts in
// MessagesController and MessagesStorage, and their pictures become downloaded files of a colour.
//   channels: [{"id": 101, "title": "Daily News", "username": "dailynews", "read": 3}]
//   users:    [{"id": 7, "first_name": "Abebe", "photo": "3377AA", "photo_date": -3600, "stories": [1, 2]}]
//   messages: [{"channel": 101, "id": 4, "date": -600, "text": "...", "views": 1200, "reactions": 5,
//               "photo": "CC5500", "video": {"color": "224488", "duration": 12}, "group": 9}]
//   bots:     [{"id": 9001, "first_name": "Taxi", "username": "taxibot"}] (users too; the popular mini apps)
// Also "self", "location" and "nearby" (see loadNearby); a user may have a "phone".
// A date of 0 or less counts back from now in seconds. A user with "photo_date" gets the photo as a
// new-photo update, as the server sends it.
package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

public class HostDataLoader {

    public static void loadFile(String path) throws Exception {
        load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public static void load(String json) {
        int account = UserConfig.selectedAccount;
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        MessagesController controller = MessagesController.getInstance(account);
        MessagesStorage storage = MessagesStorage.getInstance(account);
        int now = ConnectionsManager.getInstance(account).getCurrentTime();
        ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        ArrayList<TLRPC.User> users = new ArrayList<>();
        ArrayList<TLRPC.Update> updates = new ArrayList<>();
        for (JsonElement element : array(root, "channels")) {
            JsonObject item = element.getAsJsonObject();
            TLRPC.Chat chat = new TLRPC.Chat();
            chat.id = item.get("id").getAsLong();
            chat.title = string(item, "title");
            chat.username = string(item, "username");
            chat.broadcast = true;
            chats.add(chat);
            TLRPC.Dialog dialog = new TLRPC.Dialog();
            dialog.id = -chat.id;
            dialog.read_inbox_max_id = item.has("read") ? item.get("read").getAsInt() : 0;
            controller.allDialogs.add(dialog);
        }
        JsonArray people = array(root, "users").deepCopy();
        people.addAll(array(root, "bots"));
        for (int i = 0; i < people.size(); i++) {
            JsonObject item = people.get(i).getAsJsonObject();
            TLRPC.User user = new TLRPC.User();
            user.id = item.get("id").getAsLong();
            if (i >= array(root, "users").size()) {
                user.bot = true;
                controller.popularAppBots.add(user);
            }
            user.first_name = string(item, "first_name");
            user.last_name = string(item, "last_name");
            user.username = string(item, "username");
            user.phone = string(item, "phone");
            if (item.has("photo")) {
                TLRPC.UserProfilePhoto photo = new TLRPC.UserProfilePhoto();
                photo.photo_id = user.id * 1000 + 1;
                photo.photo_small = location(account, user.id, 1, item.get("photo").getAsString(), 160, 160);
                photo.photo_big = location(account, user.id, 2, item.get("photo").getAsString(), 640, 640);
                if (item.has("photo_date")) {
                    TLRPC.TL_updateUserPhoto update = new TLRPC.TL_updateUserPhoto();
                    update.user_id = user.id;
                    update.date = date(item.get("photo_date").getAsInt(), now);
                    update.photo = photo;
                    updates.add(update);
                } else {
                    user.photo = photo;
                }
            }
            if (item.has("stories")) {
                TLRPC.UserFull userFull = new TLRPC.UserFull();
                userFull.id = user.id;
                userFull.stories = new TLRPC.PeerStories();
                user.stories_max_id = new TLRPC.TL_recentStory();
                for (JsonElement story : item.getAsJsonArray("stories")) {
                    userFull.stories.story_ids.add(story.getAsInt());
                    user.stories_max_id.max_id = Math.max(user.stories_max_id.max_id, story.getAsInt());
                }
                storage.userFulls.add(userFull);
            }
            users.add(user);
            TLRPC.Dialog dialog = new TLRPC.Dialog();
            dialog.id = user.id;
            controller.allDialogs.add(dialog);
        }
        controller.putChats(chats, false);
        controller.putUsers(users, false);
        storage.putUsersAndChats(users, chats, false, true);
        for (JsonElement element : array(root, "messages")) {
            storage.messages.add(message(account, element.getAsJsonObject(), now));
        }
        for (TLRPC.Dialog dialog : controller.allDialogs) {
            for (TLRPC.Message message : storage.messages) {
                if (message.peer_id != null && -message.peer_id.channel_id == dialog.id) {
                    dialog.top_message = Math.max(dialog.top_message, message.id);
                    dialog.unread_count += message.id > dialog.read_inbox_max_id ? 1 : 0;
                }
            }
        }
        controller.processUpdateArray(updates, null, null, false, now);
        loadNearby(account, root, now);
    }

    /**
     * The signed-in user ("self", as a user above), the device's location ("location": {lat, long})
     * and the users near it that the server reports ("nearby": [{user_id, distance (m),
     * expires_in (s)}]).
     */
    private static void loadNearby(int account, JsonObject root, int now) {
        if (root.has("self")) {
            JsonObject item = root.getAsJsonObject("self");
            TLRPC.User self = new TLRPC.User();
            self.id = item.get("id").getAsLong();
            self.first_name = string(item, "first_name");
            self.last_name = string(item, "last_name");
            self.phone = string(item, "phone");
            self.self = true;
            UserConfig.getInstance(account).setCurrentUser(self);
            MessagesController.getInstance(account).putUser(self, false);
        }
        if (root.has("location")) {
            android.location.Location location = new android.location.Location("gps");
            location.setLatitude(root.getAsJsonObject("location").get("lat").getAsDouble());
            location.setLongitude(root.getAsJsonObject("location").get("long").getAsDouble());
            LocationController.getInstance(account).setLastKnownLocation(location);
        }
        for (JsonElement element : array(root, "nearby")) {
            JsonObject item = element.getAsJsonObject();
            TLRPC.TL_peerLocated peer = new TLRPC.TL_peerLocated();
            peer.peer = new TLRPC.TL_peerUser();
            peer.peer.user_id = item.get("user_id").getAsLong();
            peer.distance = item.get("distance").getAsInt();
            peer.expires = now + (item.has("expires_in") ? item.get("expires_in").getAsInt() : 3600);
            MessagesStorage.getInstance(account).peersNearby.add(peer);
        }
    }

    private static TLRPC.Message message(int account, JsonObject item, int now) {
        TLRPC.Message message = new TLRPC.Message();
        message.peer_id = new TLRPC.TL_peerChannel();
        message.peer_id.channel_id = item.get("channel").getAsLong();
        message.id = item.get("id").getAsInt();
        message.date = date(item.has("date") ? item.get("date").getAsInt() : 0, now);
        message.message = item.has("text") ? item.get("text").getAsString() : "";
        message.views = item.has("views") ? item.get("views").getAsInt() : 0;
        message.grouped_id = item.has("group") ? item.get("group").getAsLong() : 0;
        if (item.has("reactions")) {
            message.reactions = new TLRPC.MessageReactions();
            TLRPC.ReactionCount count = new TLRPC.ReactionCount();
            count.count = item.get("reactions").getAsInt();
            message.reactions.results.add(count);
        }
        long mediaId = message.peer_id.channel_id * 100000 + message.id;
        if (item.has("photo")) {
            message.media = new TLRPC.TL_messageMediaPhoto();
            message.media.photo = new TLRPC.Photo();
            message.media.photo.id = mediaId;
            message.media.photo.sizes.add(size(account, mediaId, 1, "m", item.get("photo").getAsString(), 320, 240));
            message.media.photo.sizes.add(size(account, mediaId, 2, "x", item.get("photo").getAsString(), 1280, 960));
        } else if (item.has("video")) {
            JsonObject video = item.getAsJsonObject("video");
            message.media = new TLRPC.TL_messageMediaDocument();
            TLRPC.Document document = message.media.document = new TLRPC.Document();
            document.id = mediaId;
            document.mime_type = "video/mp4";
            document.size = 1024 * 1024;
            document.thumbs.add(size(account, mediaId, 1, "m", video.get("color").getAsString(), 320, 180));
            TLRPC.TL_documentAttributeVideo attribute = new TLRPC.TL_documentAttributeVideo();
            attribute.duration = video.has("duration") ? video.get("duration").getAsDouble() : 0;
            attribute.w = 1280;
            attribute.h = 720;
            document.attributes.add(attribute);
        }
        return message;
    }

    private static TLRPC.PhotoSize size(int account, long volumeId, int localId, String type, String color, int w, int h) {
        TLRPC.PhotoSize size = new TLRPC.PhotoSize();
        size.type = type;
        size.w = w;
        size.h = h;
        size.location = location(account, volumeId, localId, color, w / 4, h / 4);
        return size;
    }

    /** A file location whose downloaded file is a picture of one colour. */
    private static TLRPC.FileLocation location(int account, long volumeId, int localId, String color, int w, int h) {
        TLRPC.FileLocation location = new TLRPC.FileLocation();
        location.volume_id = volumeId;
        location.local_id = localId;
        File file = FileLoader.getInstance(account).getPathToAttach(location, true);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor("#" + color));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            FileLog.e(e);
        }
        return location;
    }

    private static int date(int value, int now) {
        return value <= 0 ? now + value : value;
    }

    private static String string(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsString() : null;
    }

    private static JsonArray array(JsonObject root, String key) {
        return root.has(key) ? root.getAsJsonArray(key) : new JsonArray();
    }
}
