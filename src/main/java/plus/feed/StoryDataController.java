/*
 * Keeps per-account story and reaction state for a feed feature. One lazily created instance per
 * account index owns a SharedPreferences file, the profile reactions the user picked (at most
 * three) and the record of which user photos were reacted to. Each list is saved as a comma-joined
 * string and the lookup structures are rebuilt from it. Reaction keys are turned into reaction
 * objects through MediaDataController's reaction map. It also loads stored feed rows on the
 * storage queue and posts them newest first, and finds a user named by a remote config value,
 * resolving the username over the network when it is not cached, so that user's stories reach the
 * stories controller.
 */
package plus.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BaseController;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.DispatchQueue;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import plus.PlusConfig;
import plus.database.DataStorage;
import plus.database.TableModels;

public class StoryDataController extends BaseController  implements NotificationCenter.NotificationCenterDelegate {

    public static DispatchQueue dispatchQueue =new DispatchQueue("StoryDataControllerQueue");

    private boolean resolving;
    private String story_channel;
    private long storyDialogId;
    private int storyClassGuid;
    /**
     * One slot per account number, so getInstance with a number of ten or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static StoryDataController[] instance = new StoryDataController[10];
    private boolean syncOnProgress;
    private int completedRequestsCount;
    public boolean isFirstSync;
    public boolean userApproved;
    private SharedPreferences sharedPreferences;
    private final AtomicInteger lastRequestToken = new AtomicInteger();
    private volatile SparseArray<Object> callSparseArray = new SparseArray<>();
    private final ArrayList<Object> alreadyMarkedStory = new ArrayList<>();
    /**
     * Maps "userId_photoId" to the reaction key most recently recorded for that photo.
     */
    private HashMap<String, String> photosToReaction=new HashMap<>();
    /**
     * Holds the persisted "userId_photoId_reaction" entries, so the same photo with two different
     * reactions gives two entries.
     */
    private ArrayList<String> reactedPhotoIds =new ArrayList<>();

    /**
     * Holds "userId_photoId" keys only, for membership checks that ignore which reaction was used.
     */
    private ArrayList<String> reactedPhotosOnly =new ArrayList<>();
    private final ConcurrentHashMap<Integer, ArrayList<Integer>> requestsByGuids = new ConcurrentHashMap<>();
    private final SparseArray<Integer> guidsByRequests = new SparseArray<>();
    private ArrayList<Object> requestQueue = new ArrayList<>();
    public StoryDataController(int num) {
        super(num);

        // Account 0 uses the bare file name and other accounts append their number, so each
        // account gets its own preferences file.
        if (currentAccount == 0) {
            sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("storyPref", Context.MODE_PRIVATE);
        } else {
            sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("storyPref" + currentAccount, Context.MODE_PRIVATE);
        }
        // The first-sync flag is reset to false and written back on every construction, whatever
        // was stored before.
        isFirstSync = false;
        sharedPreferences.edit().putBoolean("firstSyncv2", isFirstSync).commit();
        userApproved = sharedPreferences.getBoolean("userApprovedv2", false);

        // Restores the profile reactions saved by addRxnString. When nothing is stored, the empty
        // list from the field initializer is kept.
        String rxnString = sharedPreferences.getString("profile_rxn", null);
        if (rxnString != null) {
            String[] c=TextUtils.split(rxnString,",");
            selectedRxnString = new ArrayList<String>(Arrays.asList(c));
        }

        // Registration is posted to the UI thread. Each contactsDidLoad notification then resets
        // the sync flags through performSync.
        AndroidUtilities.runOnUIThread(()->NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsDidLoad));

    }

    /**
     * An exact user, photo and reaction triple that is already recorded is ignored. For example,
     * user 5 and photo 9 with reaction "x" is stored as "5_9_x".
     */
    public void addUserPhotoReact(long userId,long photoId,String react){
        String toid=userId+"_"+photoId+"_"+react;
        if(reactedPhotoIds.contains(toid)){
            return;
        }
        String userPhotoId =userId+"_"+photoId;
        reactedPhotosOnly.add(userPhotoId);
        reactedPhotoIds.add(toid);
        photosToReaction.put(userId+"_"+photoId,react);
        sharedPreferences.edit().putString("reacted_photos", TextUtils.join(",", reactedPhotoIds)).commit();

        // Rebuilding from the string just saved keeps the three in-memory collections consistent
        // with the persisted form.
        loadReactedPhotosWithUsers();

    }

    private String _getReactionFromMap(String userPhotoId){
        return photosToReaction.get(userPhotoId);
    }
     /**
      * Looks up the stored reaction key for a "userId_photoId" key in MediaDataController's
      * reaction map.
      */
     public TLRPC.TL_availableReaction getReactionFromMap(String userPhotoId){
        return MediaDataController.getInstance(currentAccount).getReactionsMap().get(_getReactionFromMap(userPhotoId));
     }
    /**
     * Clears memory only and leaves the preferences untouched, so a later
     * loadReactedPhotosWithUsers restores the photo reactions. selectedRxnString is not cleared.
     */
    public void clearRxn(){
        photosToReaction.clear();
        reactedPhotoIds.clear();
        reactedPhotosOnly.clear();
        selectedRxnData.clear();

    }
    public void loadReactedPhotosWithUsers(){

        reactedPhotoIds.clear();
        photosToReaction.clear();
        reactedPhotosOnly.clear();
        String reactedPhotos = sharedPreferences.getString("reacted_photos", null);
        if (!TextUtils.isEmpty(reactedPhotos)) {
            String[] c=TextUtils.split(reactedPhotos,",");
            for (int n=0;n<c.length;n++){
                String[] split=TextUtils.split(c[n],"_");
                if(split.length==3){
                    String userPhotoId =split[0]+"_"+split[1];
                    reactedPhotosOnly.add(userPhotoId);
                    photosToReaction.put(userPhotoId,split[2]);

                }
            }

            reactedPhotoIds.addAll(Arrays.asList(c));
        }
    }

    /**
     * True once any reaction was recorded for the photo, whichever reaction it was.
     */
    public boolean isUserPhotoReacted(long userId,long photoId) {
       String friend=userId+"_"+photoId;
        return reactedPhotosOnly.contains(friend);
    }


    /**
     * Double-checked creation: the second check inside the class lock stops two threads from both
     * constructing an instance for the same account.
     */
    public static StoryDataController getInstance(int num) {
        StoryDataController localInstance = instance[num];
        if (localInstance == null) {
            synchronized (StoryDataController.class) {
                localInstance = instance[num];
                if (localInstance == null) {
                    localInstance = new StoryDataController(num);
                    instance[num] = localInstance;
                }
            }
        }
        return localInstance;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.contactsDidLoad) {
            performSync();
        } 
    }

    public void cancelRequestForGuid(int guid) {
        ArrayList<Integer> array = requestsByGuids.get(guid);
        if (array != null) {
            for (int a = 0; a <array.size(); a++) {
                cancelRequestInternal(array.get(a), false);
                Integer request = guidsByRequests.get(array.get(a));
                if (request != null) {
                    guidsByRequests.remove(request);
                }
            }
            // Empties the guid's list but leaves its key in requestsByGuids.
            array.clear();
        }
    }

    private boolean cancelRequestInternal(int request, boolean notifyCancel) {
        for (int a = 0; a < requestQueue.size(); a++) {
            if (request != 0) {
                throw new NullPointerException();
            }
        }
        return true;
    }

    /**
     * Creates the account's controller if needed, which also performs the constructor's preference
     * writes.
     */
    public static SharedPreferences getPreferences(int account) {
        return StoryDataController.getInstance(account).sharedPreferences;
    }



    public ArrayList<String> getSelectedRxnString() {
        return selectedRxnString;
    }

    public ArrayList<TLRPC.TL_availableReaction> getSelectedRxnData() {
        return selectedRxnData;
    }

    private ArrayList<String> selectedRxnString=new ArrayList<>();

    private ArrayList<TLRPC.TL_availableReaction> selectedRxnData=new ArrayList<>();
    /**
     * Toggles a reaction key. Removal always succeeds, while adding stops at three. For example,
     * with ["a","b","c"], adding "d" returns without saving and adding "b" leaves ["a","c"].
     */
    public void addRxnString(String rxn){
        if(selectedRxnString.contains(rxn)){
            selectedRxnString.remove(rxn);
        }else{
            if(selectedRxnString.size()>=3)
                return;
            selectedRxnString.add(rxn);
        }
        sharedPreferences.edit().putString("profile_rxn", TextUtils.join(",", selectedRxnString)).commit();
        loadProfileReactions(true);
    }
    /**
     * Keys missing from the reaction map are dropped. When none resolve and more than three
     * reactions exist, the first three of the reactions list are used. Otherwise the result stays
     * empty, so with three or fewer available reactions and no valid selection, nothing is shown.
     */
    public void loadProfileReactions(boolean isSave) {
        ArrayList<TLRPC.TL_availableReaction> rxnData=new ArrayList<>();
        for(int n=0;n<selectedRxnString.size();n++) {
            TLRPC.TL_availableReaction react=MediaDataController.getInstance(currentAccount).getReactionsMap().get(selectedRxnString.get(n));

            if(react!=null)
                rxnData.add(react);
        }
        if(rxnData.isEmpty()){
            if(MediaDataController.getInstance(currentAccount).getReactionsList().size()>3)
                selectedRxnData=new ArrayList<>(MediaDataController.getInstance(currentAccount).getReactionsList().subList(0,3));
            else
                selectedRxnData=rxnData;
        }else{
            selectedRxnData=rxnData;
        }


        // Only the save path notifies listeners, and it posts on the UI thread.
        if (isSave) {
            AndroidUtilities.runOnUIThread(()->NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateData));
        }
    }
    public void switchUserApproved() {
            this.userApproved = !this.userApproved;
        // Persists under the same key the constructor reads back, so the choice survives restarts.
        StoryDataController.getPreferences(currentAccount).edit().putBoolean("userApprovedv2", this.userApproved).commit();

    }


    /**
     * Wipes the account's whole preferences file, including the saved reactions and approval, but
     * leaves the in-memory fields as they are.
     */
    public void clear() {
        StoryDataController.getPreferences(currentAccount).edit().clear().commit();
    }
    public void loadFeed() {

        // The database query runs on the storage queue. The result is copied into an ArrayList
        // before sorting, and only the post happens on the UI thread.
        DataStorage.getInstance(currentAccount).getStorageQueue().postRunnable(()->{
            List<TableModels.Feed> feeds = DataStorage.getInstance(currentAccount).getDatabase().feedDao().getFeeds();
            ArrayList<TableModels.Feed> feedssD = new ArrayList<>(feeds);
            // Comparing feed2 to feed1 sorts by date descending, so dates 100 and 200 come out as
            // 200 then 100.
            Collections.sort(feedssD, (feed1, feed2) -> Integer.compare(feed2.date, feed1.date));
            AndroidUtilities.runOnUIThread(()->NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didFeedLoaded,feedssD));
        });

    }
    public void loadContact() {

        ContactsController.getInstance(currentAccount).loadContacts(false,0);
    }

    /**
     * Only resets progress counters and persists firstSyncv2 as false. It sends no requests.
     */
    public void performSync() {
        isFirstSync=false;
        syncOnProgress=false;
        completedRequestsCount=0;
        sharedPreferences.edit().putBoolean("firstSyncv2", isFirstSync).commit();

    }


    public void getStoryUser(){
        try {
           // An empty remote config value stops the lookup. Any exception in this method is
           // swallowed.
           story_channel=FirebaseRemoteConfig.getInstance().getString("story_channel");
           if(TextUtils.isEmpty(story_channel)){
               return;
           }
            // A cached user goes straight to loadStory. A cached chat or a cache miss falls back
            // to resolving the username over the network.
            TLObject object = getMessagesController().getUserOrChat(story_channel);
            if (object instanceof TLRPC.User) {
              TLRPC.User  user = (TLRPC.User) object;
               storyDialogId = user.id;
                loadStory(user);
            } else {
                checkStoryUser();
            }
        } catch (Exception ignored) {

        }
    }

    private void loadStory(TLRPC.User user) {
        try {
            // Records the user's id in a PlusConfig static field even when the user has no
            // stories.
            if(user!=null)
                PlusConfig.HULUGRAM_SUPPORT_USER = user.id;
            // Stories are loaded only when the user has them and their max id is positive.
            if ( user != null && !user.stories_unavailable  && user.stories_max_id.max_id > 0 ) {
                MessagesController controller = MessagesController.getInstance(currentAccount);
                TLRPC.UserFull userFull = controller.getUserFull(user.id);
                // A cached full user has its stories pushed at once. Otherwise a new class guid is
                // generated and the full user is requested under it.
                if (userFull != null) {
                    controller.getStoriesController().putStories(userFull.id, userFull.stories);
                } else {
                    storyClassGuid = ConnectionsManager.generateClassGuid();
                    controller.loadFullUser(user, storyClassGuid, true);
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void checkStoryUser() {
        try {
            // The resolving flag blocks a second resolve while one is in flight. The callback
            // clears it on the UI thread.
            if (resolving) return;
            resolving = true;
            TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
            req.username = story_channel;
            int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        resolving = false;
                        if (error == null) {
                            // The resolved users and chats are stored in memory and in storage
                            // before the first user is used.
                            TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
                            getMessagesController().putUsers(res.users, false);
                            getMessagesController().putChats(res.chats, false);
                            getMessagesStorage().putUsersAndChats(res.users, res.chats, false, true);
                            if (res.users != null && !res.users.isEmpty()) {
                                TLRPC.User user = res.users.get(0);
                                storyDialogId = user.id;
                                loadStory(user);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }));
            // Binds the request to storyClassGuid, which only loadStory assigns, so before that
            // the field still holds its default value.
            getConnectionsManager().bindRequestToGuid(reqId, storyClassGuid);
        } catch (Exception e) {

        }
    }
}
