/*
 * Keeps the app's extra settings as public static fields backed by the private SharedPreferences
 * file "plusconfig2". The static initializer runs loadConfig once. It fills most fields from
 * stored keys with defaults, moves legacy calendar and translation-provider keys to the newer
 * keys, and empties the older "plusConfig" file. Setters and toggles change the field first and
 * then persist it, either through a fresh editor with commit or apply or through the shared editor
 * that loadConfig creates. Passcodes are checked against a salted SHA-256 hex hash, and a legacy
 * MD5 hash is replaced on the first correct entry; loadConfig and savePasswordConfig share one
 * lock. Helpers turn stored indices into corner radii, photo sizes and seek times, and read cached
 * JSON back through Gson.
 */
package plus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.Utilities;

import plus.net.ServicesDataController;

import tw.nekomimi.syvador.translator.TranslatorApps;

/**
 * Declared abstract and holds only static members, so no instance is ever created; callers read
 * and write the fields directly.
 */
public abstract class PlusConfig {

    public static boolean disableDividers;
    /**
     * 0 selects the Habesha calendar and 1 the alternative. setCalendarType folds any non-zero
     * input to 1, so only these two values are ever stored by this class.
     */
    public static int calendarType= 0;

    public static boolean enabelParphrase = false;
    /**
     * Always kept equal to calendarType == 0. It is also written under its own key so that
     * loadConfig can fall back to it when the "calendarType" key is missing.
     */
    public static boolean habeshaCalendar = true;

    public static int MAX_RECENT_USER_COUNT = 20;
    /**
     * Usernames are kept after whitespace and leading @ are stripped, with letter case unchanged,
     * and an id of 0 is never added. loadConfig replaces both sets with fresh copies of what is
     * stored.
     */
    public static Set<String> blockedFirebaseManagedBotUsernames = new HashSet<>();
    public static Set<Long> blockedFirebaseManagedBotIds = new HashSet<>();


    public static boolean forceShowChristMas;

    public static boolean verifyLinkTip;

    public static boolean showOriginal = true;


    public static boolean includePhoneNumberRow;
    public static boolean includeEmojiRow;
    public static boolean includeUserNameRow;
    public static boolean dontAskToChooseCalendar;
    public static boolean forceBlur;
    public static boolean forceSnow;

    /**
     * An index, not a time: getDoubleTapSeekDuration turns 0, 1 and 2 into 5, 10 and 15 seconds
     * and any other value into 30 seconds.
     */
    public static int doubleTapSeekDuration;


    public static boolean dontAskToShareApp;
    public static boolean showShareApp = true;
    /**
     * Loaded from preferences; shouldShowShareApp only returns true once this reaches 15.
     */
    public static int appLaunchCount;
    public static boolean widePost;
    public static int tabStyle = 3;
    public static int forwardStyle = 0;
    public static String oldBuildVersion;
    public static int lastPauseTime;
    public static boolean useFingerprint;
    public static boolean drawerShowAccountDataIcon;
    public static boolean drawerShowSavedMessageIcon;
    public static boolean drawerShowArchiveIcon;
    public static boolean drawerShowThemeSwitcherIcon;
    public static boolean useLNavigation;


    public static boolean drawerFullProfile;
    public static boolean drawerShowAvatar;
    public static boolean drawerShowName;
    public static boolean drawerShowPhoneNumber;

    public static boolean dontAskToJoinCom;
    public static boolean sendAllPhotos;
    public static boolean showProductLink;

    public static int askToRateCount;
    public static int askToJoinCount;
    public static long lastJoinComReqTimeMillis;

    public static boolean translateEntireChat;
    public static boolean confirmCall;
    public static boolean markMessageAsNotRead;
    public static boolean hideTyping;
    /**
     * Provider name such as "google", "yandex" or "telegram", kept in step with the legacy int
     * translationProvider by setSyvadorTranslationProvider and by the migration in loadConfig.
     */
    public static String syvadorTranslationProvider;
    public static boolean enableStealthMode;
    public static boolean enableGhostMode;
    /**
     * Raw set of language strings; null when nothing was ever saved or when
     * saveSyvadorRestrictedLanguages was given null.
     */
    public static Set syvadorRestrictedLanguages;
    public static boolean syvadorKeepFormatting = true;
    public static int syvadorTransType;
    public static String syvadorExternalTranslationProvider = "";
    public static int syvadorDeepLFormality = 0;
    public static boolean showDeletedMessage;
    public static boolean hidePhoneNumber;
    public static boolean hideContactNumber;
    public static int dialogSortType;
    public static boolean bookmark;
    public static boolean scanQr;
    public static boolean smartButtons;
    public static boolean story;
    public static boolean newGroup;
    public static boolean newSecretChat;
    public static boolean newChannel;
    public static boolean contacts;
    public static boolean calls;
    public static boolean peopleNearby;
    /**
     * Set by loadConfig. Because the static initializer runs loadConfig, it is already assigned
     * whenever another static method of this class runs, unless loading threw.
     */
    public static SharedPreferences preferences;
    /**
     * A single editor shared by several setters. An Editor keeps queued puts until commit or
     * apply, so any flush through it also writes whatever another method put on it earlier.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Guarded by sync; set only after loadConfig has read every key, so later calls return at
     * once.
     */
    private static boolean configLoaded;
    /**
     * Corner radius given for an avatar 56 units wide, with a default of 30. getAvatarCorners
     * scales it to the real size, and 0 turns rounding off.
     */
    public static float avatarCorners;
    public static boolean autoSortingChat;
    public static boolean hideActionBarStatus;
    public static boolean hideAllChats;
    public static boolean centerTitle;
    public static boolean tabCounter;
    public static int tabIcons;

    public static int titleText;
    public static boolean hideStory;
    public static boolean archiveOnPull;
    /**
     * Index that getPhotosQuality maps to a pixel limit: 0 gives 800, 2 gives 2560 and any other
     * value gives 1280.
     */
    public static int sendPhotosQuality;
    public static boolean archivedChats;
    public static boolean savedMessages;
    public static boolean changeStatus;
    public static boolean plusSetting;
    public static boolean officialChannel;
    public static boolean marketplace;
    public static boolean feed;
    public static boolean music;
    public static boolean draft;
    public static boolean category;
    public static boolean hiddenChat;
    public static boolean online;
    public static boolean downloads;
    public static boolean theme;
    public static boolean game;
    public static boolean useSolarIcons;
    public static boolean useSystemFonts;
    public static boolean firstTimeLang;
    public static boolean alternativeOpenAnimation;
    public static String translationTarget;
    public static String translationKeyboardTarget;
    public static String botStarter = "";
    public static boolean referalSent;
    public static boolean testServer = false;

    /**
     * Not read from preferences; the static initializer sets it to false, which keeps the 0.65
     * topic scaling in getAvatarCorners active.
     */
    public static boolean singleCornerRadius;
    /**
     * Legacy int code for the translation provider: 14 and 4 have their own names and anything
     * else counts as "google". The default of 1 therefore maps to "google".
     */
    public static int translationProvider;
    public static String doNotTranslateLanguages;
    public static boolean keepTranslationMarkdown;
    public static boolean showTranslate;
    public static boolean autoTranslate;
    public static int eventType;
    public static int buttonStyleType = 0;
    public static boolean drawDialogIcons;
    public static boolean drawDialogOnlineStatus;
    public static float stickerSize;
    public static int stickerShape;
    public static boolean hideStickerTime;
    public static int doubleTapAction;
    public static int doubleTapActionOutOwner;
    public static int bottomButton;
    public static boolean showSaveMessageButton;
    public static boolean showDetailsButton;
    public static boolean showCopyPhotoButton;
    public static int videoMessagesCamera;
    public static boolean showBookmarkButton;
    public static boolean hideKeyboardOnScroll;
    public static boolean disableJumpToNextChannel;
    public static boolean showClearButton;
    public static boolean showReportButton;
    public static boolean showHistoryButton;
    public static boolean showPencilIcon;
    public static boolean hideCameraTile;
    public static boolean hideShareButton;
    public static boolean useSeparateMediaTab;
    public static boolean showOtherItem;
    public static String responseSize;
    public static boolean staticZoom;
    public static boolean hidePhotoCounter;
    public static boolean disablePlayback;
    public static boolean disableNumberRounding;
    public static boolean formatTimeWithSeconds;
    public static boolean squareFab;
    public static boolean inAppVibration;
    public static int tabletMode;
    public static boolean pauseOnMinimize;
    public static boolean hideEditMessageButton;
    public static int messageButtonType;
    public static int downloadSpeedBoost;
    public static boolean uploadSpeedBoost;
    public static boolean notificationShortcut;
    public static boolean cacheShortcut;
    public static boolean shareMediaShortcut;
    public static boolean goToFirstShortcut;
    public static boolean bookmarkShortcut;
    public static boolean searchShortCut;
    public static boolean callShortCut;
    public static boolean subscribersShortCut;
    public static boolean recentActionShortCut;
    public static boolean stopBotShortCut;
    public static boolean hideRecentUserSelector;
    public static boolean confirmSendAudioVideo;
    public static boolean showNotificationMessageView;
    /**
     * Voice-changer values are volatile, so a value written by a setter on one thread is seen by
     * any other thread that reads it without locking. Each message setting has a voiceCall twin
     * with its own key.
     */
    public static volatile int voiceChangerType;
    public static volatile float recordSpeedThickOrThin = 3;
    public static volatile float voiceChangerTranspose = 12;
    public static volatile int voiceChangerDelay;
    public static volatile float voiceChangerPitch;
    public static volatile float voiceChangerTimbre;
    public static volatile int voiceCallChangerType;
    public static volatile float voiceCallRecordSpeedThickOrThin = 3;
    public static volatile float voiceCallChangerTranspose = 12;
    public static volatile int voiceCallChangerDelay;
    public static volatile float voiceCallChangerPitch;
    public static volatile float voiceCallChangerTimbre;
    public static int touchOnBotAppPhoto;
    public static boolean showAiItemButton = false;
    public static int touchOnUserPhoto;
    public static boolean hideTab;
    public static boolean hideTabInArchive;
    /**
     * Length of the current lockout after wrong passcodes, set by increaseBadPasscodeTries and
     * measured from lastUptimeMillis.
     */
    public static long passcodeRetryInMs;
    /**
     * elapsedRealtime reading taken at the failed try that started the current lockout.
     */
    public static long lastUptimeMillis;
    /**
     * Same default as the fallback in loadConfig, where it is written as 60 * 60.
     */
    public static int autoLockIn = 3600;
    public static boolean isWaitingForPasscodeEnter;




    public static boolean notification_showNotificationForMutedUsers;
    public static boolean notification_showOnlineInPush;
    public static boolean notification_showOnlineToast;
    public static boolean notification_showTypingToast;
    public static boolean notification_toastNotiOnBottom;


    /**
     * Count of wrong passcode entries, persisted by savePasswordConfig. It selects the lockout
     * step in increaseBadPasscodeTries.
     */
    public static int badPasscodeTries;

    public static String selectedFont;
    public static String pushString = "";
    /**
     * Lock shared by loadConfig and savePasswordConfig, so a save cannot run while a first load is
     * still filling the fields.
     */
    private final static Object sync = new Object();





    public static long HULUGRAM_SUPPORT_USER = 1481041731L;

    /**
     * Opens the same "plusconfig2" file with a fresh editor and uses commit, which writes to disk
     * before returning instead of queuing the write.
     */
    public static void setBotStarter(String starter) {
        botStarter = starter;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putString("botStarter", botStarter);
        editor.commit();

    }

    /**
     * Blocks a bot by its normalized username, its id, or both. Both sets are written only when at
     * least one add was new, so blocking an already blocked bot causes no disk write.
     */
    public static void blockFirebaseManagedBot(String username, long botUserId) {
        String normalizedUsername = sanitizeBotUsername(username);
        boolean changed = false;
        if (!TextUtils.isEmpty(normalizedUsername)) {
            // Set.add returns false for a duplicate, and |= keeps changed true once any add
            // returned true.
            changed |= blockedFirebaseManagedBotUsernames.add(normalizedUsername);
        }
        if (botUserId != 0) {
            changed |= blockedFirebaseManagedBotIds.add(botUserId);
        }
        if (!changed) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // A new HashSet is written instead of the live field, so later adds to the field do not
        // alter the set handed to the editor.
        editor.putStringSet("blockedFirebaseBotUsernames", new HashSet<>(blockedFirebaseManagedBotUsernames));
        // Ids are stored as decimal strings because a preferences string set only holds strings;
        // loadConfig parses them back, for example 12345L is written as "12345".
        Set<String> ids = new HashSet<>();
        for (Long id : blockedFirebaseManagedBotIds) {
            // The set holds boxed Longs, so null is checked before comparing with 0. Zero is
            // skipped to match the rule that 0 means no id.
            if (id != null && id != 0) {
                ids.add(String.valueOf(id));
            }
        }
        editor.putStringSet("blockedFirebaseBotIds", ids);
        editor.commit();
    }

    /**
     * Returns true when either the normalized username or the id is in its set. An empty username
     * together with id 0 always gives false.
     */
    public static boolean isFirebaseManagedBotBlocked(String username, long botUserId) {
        String normalizedUsername = sanitizeBotUsername(username);
        if (!TextUtils.isEmpty(normalizedUsername) && blockedFirebaseManagedBotUsernames.contains(normalizedUsername)) {
            return true;
        }
        // An id of 0 is rejected here because zero is never stored in the id set.
        return botUserId != 0 && blockedFirebaseManagedBotIds.contains(botUserId);
    }

    private static String sanitizeBotUsername(String username) {
        if (username == null) {
            return "";
        }
        String trimmed = username.trim();
        while (trimmed.startsWith("@")) {
            trimmed = trimmed.substring(1);
        }
        return trimmed;
    }

    /**
     * Persisted by savePasswordConfig and read back by loadConfig under the key "appLocked".
     */
    public static boolean appLocked;

    /**
     * Hex digest compared by checkPasscode: MD5 of the passcode while the salt is empty, and
     * SHA-256 of the salted bytes once a salt exists.
     */
    public static String passcodeHash = "";
    /**
     * An empty array marks the legacy unsalted hash. After the first successful legacy check it
     * holds 16 random bytes.
     */
    public static byte[] passcodeSalt = new byte[0];

    static {
        // Static initializers and field initializers run in source order. Fields declared below
        // this block must therefore have no initializer, or it would overwrite the value
        // loadConfig just read.
        loadConfig();
        // Runs after loadConfig, so this value holds whatever the file contains.
        singleCornerRadius = false;
    }

    public static int passcodeType;

    /**
     * With an empty salt the passcode is compared as an MD5 hex string. Otherwise SHA-256 is
     * computed over salt, UTF-8 passcode bytes and salt again, and its hex form is compared with
     * passcodeHash. Returns false on any mismatch or error.
     */
    public static boolean checkPasscode(String passcode) {
        if (passcodeSalt.length == 0) {
            // Legacy unsalted MD5 hash: on success it is replaced by a salted SHA-256 hash
            boolean result = Utilities.MD5(passcode).equals(passcodeHash);
            if (result) {
                try {
                    // A fresh 16-byte salt and the new hash replace the legacy values, so the next
                    // call takes the salted branch.
                    passcodeSalt = new byte[16];
                    Utilities.random.nextBytes(passcodeSalt);
                    byte[] passcodeBytes = passcode.getBytes("UTF-8");
                    // Layout is 16 salt bytes, then the passcode bytes, then the same 16 salt
                    // bytes again. A 4-byte passcode gives a 36-byte buffer.
                    byte[] bytes = new byte[32 + passcodeBytes.length];
                    System.arraycopy(passcodeSalt, 0, bytes, 0, 16);
                    System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
                    System.arraycopy(passcodeSalt, 0, bytes, passcodeBytes.length + 16, 16);
                    passcodeHash = Utilities.bytesToHex(Utilities.computeSHA256(bytes, 0, bytes.length));
                    savePasswordConfig();
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
            // The MD5 result is returned even if the upgrade threw, because the exception is only
            // logged.
            return result;
        } else {
            try {
                byte[] passcodeBytes = passcode.getBytes("UTF-8");
                // Built exactly as in the upgrade branch, so the same passcode and salt always
                // produce the stored digest.
                byte[] bytes = new byte[32 + passcodeBytes.length];
                System.arraycopy(passcodeSalt, 0, bytes, 0, 16);
                System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
                System.arraycopy(passcodeSalt, 0, bytes, passcodeBytes.length + 16, 16);
                String hash = Utilities.bytesToHex(Utilities.computeSHA256(bytes, 0, bytes.length));
                return passcodeHash.equals(hash);
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
        // Reached only when the salted branch throws, so an error counts as a mismatch.
        return false;
    }

    /**
     * The first two wrong entries only add to the counter. From the third entry a lockout is set:
     * 3 gives 5 s, 4 gives 10 s, up to 7, which gives 25 s, and 8 or more gives 30 s. Each step
     * restarts the lockout from the current time.
     */
    public static void increaseBadPasscodeTries() {
        badPasscodeTries++;
        if (badPasscodeTries >= 3) {
            switch (badPasscodeTries) {
                case 3:
                    passcodeRetryInMs = 5000;
                    break;
                case 4:
                    passcodeRetryInMs = 10000;
                    break;
                case 5:
                    passcodeRetryInMs = 15000;
                    break;
                case 6:
                    passcodeRetryInMs = 20000;
                    break;
                case 7:
                    passcodeRetryInMs = 25000;
                    break;
                default:
                    passcodeRetryInMs = 30000;
                    break;
            }
            // elapsedRealtime counts from boot and does not follow wall-clock changes, so changing
            // the clock does not shorten the lockout.
            lastUptimeMillis = SystemClock.elapsedRealtime();
        }
        // Saved on every call, including the first two tries that set no delay, so the counter
        // survives a restart.
        savePasswordConfig();
    }

    /**
     * Turns the legacy int into a provider name: 14 gives "telegram", 4 gives "yandex", and every
     * other value, including the default 1, gives "google".
     */
    private static String mapLegacyIntTranslationProvider(int v) {
        switch (v) {
            case 14: return "telegram";
            case 4:  return "yandex";
            default: return "google";
        }
    }

    /**
     * Reads every stored setting into the static fields, holding sync. Only the first successful
     * call does any work.
     */
    public static void loadConfig() {
        synchronized (sync) {
            // configLoaded is set only at the end, so if a read throws partway it stays false and
            // a later call reads everything again.
            if (!configLoaded) {
                // Needs ApplicationLoader.applicationContext to be set before this class is first
                // touched, because this runs from the static initializer.
                preferences = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
                // The shared editor is created once here and reused by several setters and by
                // savePasswordConfig.
                editor = preferences.edit();
                avatarCorners = preferences.getFloat("huluAvatarCorners", 30);

                sendPhotosQuality = preferences.getInt("sendPhotosQuality", 1);
                useSolarIcons = preferences.getBoolean("useSolarIcons", true);
                doubleTapSeekDuration = preferences.getInt("doubleTapSeekDuration", 1);
                verifyLinkTip = preferences.getBoolean("verifyLinkTip", false);
                dontAskToChooseCalendar = preferences.getBoolean("dontAskToChooseCalendar", false);
                forceShowChristMas = preferences.getBoolean("forceShowChristMas", false);

                showOriginal = preferences.getBoolean("showOriginal", true);
                touchOnBotAppPhoto = preferences.getInt("touchOnBotAppPhoto", 1);
                showDeletedMessage = preferences.getBoolean("showDeletedMessage", false);
                enableStealthMode = preferences.getBoolean("enableStealthMode", false);
                enableGhostMode = preferences.getBoolean("enableGhostMode", false);
                hideTyping = preferences.getBoolean("hideTyping", false);
                markMessageAsNotRead = preferences.getBoolean("markMessageAsNotRead", false);
                // Migration: when "calendarType" is missing, the legacy boolean decides the value.
                // A stored habeshaCalendar of false gives 1, and a missing key gives true and
                // therefore 0.
                calendarType= preferences.getInt("calendarType" , preferences.getBoolean("habeshaCalendar", true) ? 0 : 1);

                habeshaCalendar = (calendarType == 0);



                disableDividers = preferences.getBoolean("disableDividers", false);

                newSwitchStyle = preferences.getBoolean("newSwitchStyle", true);
                useLNavigation = preferences.getBoolean("useLNavigation", false);
                squareFab = preferences.getBoolean("squareFab", true);



                forceBlur = preferences.getBoolean("forceBlur", false);
                forceSnow = preferences.getBoolean("forceSnow", false);
                eventType = preferences.getInt("eventType", 0);

                useSystemFonts = preferences.getBoolean("useSystemFonts", false);
                alternativeOpenAnimation = preferences.getBoolean("alternativeOpenAnimation", true);

                referalSent = preferences.getBoolean("referalSent", false);

                avatarCorners = preferences.getFloat("huluAvatarCorners", 30);

                hideActionBarStatus = preferences.getBoolean("hideActionBarStatus", false);
                hideAllChats = preferences.getBoolean("hideAllChats", false);
                centerTitle = preferences.getBoolean("centerTitle", false);


                translatorStyle = preferences.getInt("translatorStyle", 1);
                firstTimeLang = preferences.getBoolean("firstTimeLang", true);

                tabCounter = preferences.getBoolean("tabCounter", true);
                tabIcons = preferences.getInt("tabIcons", 2);
                tabStyle = preferences.getInt("tabStyle", 3);
                titleText = preferences.getInt("titleText", 0);
                hideStory = preferences.getBoolean("hideStory", false);
                archiveOnPull = preferences.getBoolean("archiveOnPull", false);
                unlimitedRecentStickers = preferences.getBoolean("unlimitedRecentStickers", false);
                buttonStyleType = preferences.getInt("buttonStyleType", 0);
                smartButtons = preferences.getBoolean("smartButtons", true);
                drawDialogIcons = preferences.getBoolean("drawDialogIcons", true);
                drawDialogOnlineStatus = preferences.getBoolean("drawDialogOnlineStatus", true);
                useSeparateMediaTab = preferences.getBoolean("useSeparateMediaTab", true);
                showOtherItem = preferences.getBoolean("showOtherItem", true);
                selectedFont = preferences.getString("selectedFont", "");

                responseSize = preferences.getString("response_size", "medium");

                hidePhoneNumber = preferences.getBoolean("hidePhoneNumber", false);
                hideContactNumber = preferences.getBoolean("hideContactNumber", false);
                confirmCall = preferences.getBoolean("confirmCall", true);
                translationTarget = preferences.getString("translationTarget", "app");
                translationKeyboardTarget = preferences.getString("translationKeyboardTarget", "app");
                translationProvider = preferences.getInt("translationProvider", 1);

                doNotTranslateLanguages = preferences.getString("doNotTranslateLanguages", "[]");

                syvadorTransType = preferences.getInt("syvadorTransType", 0);
                // A null default is used here so that a missing key can be detected for the
                // migration below.
                syvadorTranslationProvider = preferences.getString("syvadorTranslationProvider", null);
                syvadorKeepFormatting = preferences.getBoolean("syvadorKeepFormatting", true);
                syvadorRestrictedLanguages = preferences.getStringSet("syvadorRestrictedLanguages", null);
                syvadorExternalTranslationProvider = preferences.getString("syvadorExternalTranslationProvider", "");
                syvadorDeepLFormality = preferences.getInt("syvadorDeepLFormality", 0);


                // For example, a legacy translationProvider of 14 becomes "telegram", and a
                // missing one falls back to 1 and then to "google". The name is stored with its
                // own apply, so later loads skip this step.
                if (syvadorTranslationProvider == null) {
                    syvadorTranslationProvider = mapLegacyIntTranslationProvider(translationProvider);
                    preferences.edit().putString("syvadorTranslationProvider", syvadorTranslationProvider).apply();
                }

                keepTranslationMarkdown = preferences.getBoolean("keepTranslationMarkdown", true);
                showTranslate = preferences.getBoolean("showTranslate", true);
                autoTranslate = preferences.getBoolean("autoTranslate", false);
                translateEntireChat = preferences.getBoolean("translateEntireChat", true);
                TranslatorApps.loadTranslatorAppsAsync();

                stickerSize = preferences.getFloat("stickerSize", 14);
                stickerShape = preferences.getInt("stickerShape", 1);
                hideStickerTime = preferences.getBoolean("hideStickerTime", false);

                doubleTapAction = preferences.getInt("doubleTapAction", 1);
                doubleTapActionOutOwner = preferences.getInt("doubleTapActionOutOwner", 1);
                bottomButton = preferences.getInt("bottomButton", 2);

                hideKeyboardOnScroll = preferences.getBoolean("hideKeyboardOnScroll", false);
                disableJumpToNextChannel = preferences.getBoolean("disableJumpToNextChannel", false);
                showDetailsButton = preferences.getBoolean("showDetailsButton", false);
                showSaveMessageButton = preferences.getBoolean("showSaveMessageButton", false);
                showCopyPhotoButton = preferences.getBoolean("showCopyPhotoButton", true);
                showClearButton = preferences.getBoolean("showClearButton", true);
                showReportButton = preferences.getBoolean("showReportButton", true);
                showHistoryButton = preferences.getBoolean("showHistoryButton", false);
                showBookmarkButton = preferences.getBoolean("showBookmarkButton", true);
                videoMessagesCamera = preferences.getInt("videoMessagesCamera", 0);
                showPencilIcon = preferences.getBoolean("showPencilIcon", true);
                staticZoom = preferences.getBoolean("staticZoom", false);
                hidePhotoCounter = preferences.getBoolean("hidePhotoCounter", false);
                pauseOnMinimize = preferences.getBoolean("pauseOnMinimize", false);
                disablePlayback = preferences.getBoolean("disablePlayback", false);
                hideCameraTile = preferences.getBoolean("hideCameraTile", false);
                hideMiniTab = preferences.getBoolean("hideMiniTab", true);
                disableNumberRounding = preferences.getBoolean("disableNumberRounding", false);
                formatTimeWithSeconds = preferences.getBoolean("formatTimeWithSeconds", false);
                inAppVibration = preferences.getBoolean("inAppVibration", false);
                tabletMode = preferences.getInt("tabletMode", 0);
                downloadSpeedBoost = preferences.getInt("downloadSpeedBoost", 0);
                uploadSpeedBoost = preferences.getBoolean("uploadSpeedBoost", false);

                notificationShortcut = preferences.getBoolean("notificationShortcut", true);
                cacheShortcut = preferences.getBoolean("cacheShortcut", true);
                shareMediaShortcut = preferences.getBoolean("shareMediaShortcut", true);
                goToFirstShortcut = preferences.getBoolean("goToFirstShortcut", true);
                bookmarkShortcut = preferences.getBoolean("bookmarkShortcut", true);
                searchShortCut = preferences.getBoolean("searchShortCut", true);
                callShortCut = preferences.getBoolean("callShortCut", true);
                subscribersShortCut = preferences.getBoolean("subscribersShortCut", true);
                recentActionShortCut = preferences.getBoolean("recentActionShortCut", true);
                stopBotShortCut = preferences.getBoolean("stopBotShortCut", true);

                hideRecentUserSelector = preferences.getBoolean("hideRecentUserSelector", false);
                confirmSendAudioVideo = preferences.getBoolean("confirmSendAudioVideo", true);
                showNotificationMessageView = preferences.getBoolean("showNotificationMessageView", true);

                voiceChangerType = preferences.getInt("voiceChangerType", 0);
                recordSpeedThickOrThin = preferences.getFloat("recordSpeedThickOrThin", 3);
                voiceChangerTranspose = preferences.getFloat("voiceChangerTranspose", 12);
                voiceChangerDelay = preferences.getInt("voiceChangerDelay", 0);
                voiceChangerPitch = preferences.getFloat("voiceChangerPitch", 0);
                voiceChangerTimbre = preferences.getFloat("voiceChangerTimbre", 0);

                voiceCallChangerType = preferences.getInt("voiceCallChangerType", 0);
                voiceCallRecordSpeedThickOrThin = preferences.getFloat("voiceCallRecordSpeedThickOrThin", 3);
                voiceCallChangerTranspose = preferences.getFloat("voiceCallChangerTranspose", 12);
                voiceCallChangerDelay = preferences.getInt("voiceCallChangerDelay", 0);
                voiceCallChangerPitch = preferences.getFloat("voiceCallChangerPitch", 0);
                voiceCallChangerTimbre = preferences.getFloat("voiceCallChangerTimbre", 0);

                drawerShowAccountDataIcon = preferences.getBoolean("drawerShowAccountDataIcon", true);
                drawerShowSavedMessageIcon = preferences.getBoolean("drawerShowSavedMessageIcon", true);
                drawerShowArchiveIcon = preferences.getBoolean("drawerShowArchiveIcon", true);
                drawerShowThemeSwitcherIcon = preferences.getBoolean("drawerShowThemeSwitcherIcon", true);
                drawerFullProfile = preferences.getBoolean("drawerFullProfile", false);
                drawerShowAvatar = preferences.getBoolean("drawerShowAvatar", true);
                drawerShowName = preferences.getBoolean("drawerShowName", true);
                drawerShowPhoneNumber = preferences.getBoolean("drawerShowPhoneNumber", true);



                story = preferences.getBoolean("story", true);
                newGroup = preferences.getBoolean("newGroup", true);
                newSecretChat = preferences.getBoolean("newSecretChat", true);
                newChannel = preferences.getBoolean("newChannel", true);
                contacts = preferences.getBoolean("contacts", true);
                calls = preferences.getBoolean("calls", true);
                peopleNearby = preferences.getBoolean("peopleNearby", false);
                archivedChats = preferences.getBoolean("archivedChats", true);
                savedMessages = preferences.getBoolean("savedMessages", true);
                scanQr = preferences.getBoolean("scanQr", true);
                changeStatus = preferences.getBoolean("changeStatus", true);
                plusSetting = preferences.getBoolean("plusSetting", true);
                officialChannel = preferences.getBoolean("officialChannel", true);
                marketplace = preferences.getBoolean("marketplace", true);
                feed = preferences.getBoolean("feed", true);
                music = preferences.getBoolean("music", true);
                bookmark = preferences.getBoolean("bookmark", true);
                draft = preferences.getBoolean("draft", true);
                category = preferences.getBoolean("category", true);
                hiddenChat = preferences.getBoolean("hiddenChat", true);
                online = preferences.getBoolean("online", true);
                downloads = preferences.getBoolean("downloads", true);
                theme = preferences.getBoolean("theme", true);
                game = preferences.getBoolean("game", true);
                botStarter = preferences.getString("botStarter", "");
                // Copied into a new HashSet because the set returned by getStringSet must not be
                // modified, while blockFirebaseManagedBot adds to this field.
                blockedFirebaseManagedBotUsernames = new HashSet<>(preferences.getStringSet("blockedFirebaseBotUsernames", new HashSet<String>()));
                blockedFirebaseManagedBotIds = new HashSet<>();
                Set<String> blockedIds = preferences.getStringSet("blockedFirebaseBotIds", new HashSet<String>());
                // Entries that fail Long.parseLong are skipped silently, so one bad string does
                // not stop the others from loading.
                for (String id : blockedIds) {
                    try {
                        blockedFirebaseManagedBotIds.add(Long.parseLong(id));
                    } catch (Exception ignored) {
                    }
                }
                pushString = preferences.getString("pushString", "");
                dontAskToJoinCom = preferences.getBoolean("dontAskToJoinCom", false);
                sendAllPhotos = preferences.getBoolean("sendAllPhotos", false);
                includeUserNameRow = preferences.getBoolean("includeUserNameRow", false);
                includeEmojiRow = preferences.getBoolean("includeEmojiRow", false);
                includePhoneNumberRow = preferences.getBoolean("includePhoneNumberRow", false);
                showProductLink = preferences.getBoolean("showProductLink", false);
                askToRateCount = preferences.getInt("askToRateCount", 0);
                dontAskToShareApp = preferences.getBoolean("dontAskToShareApp", false);
                askToJoinCount = preferences.getInt("askToJoinCount", 0);
                dialogSortType = preferences.getInt("dialogSortType", 0);
                autoSortingChat = preferences.getBoolean("autoSortingChat", false);
                lastJoinComReqTimeMillis = preferences.getLong("lastJoinComReqTimeMillis", 0);
                showShareApp = preferences.getBoolean("showShareApp", true);
                appLaunchCount = preferences.getInt("appLaunchCount", 0);
                hideTabInArchive = preferences.getBoolean("hideTabInArchive", false);
                hideTab = preferences.getBoolean("hideTab", false);
                touchOnUserPhoto = preferences.getInt("touchOnUserPhoto", 0);

                hideEditMessageButton = preferences.getBoolean("hideEditMessageButton", true);
                messageButtonType = preferences.getInt("messageButtonType", 0);
                forwardStyle = preferences.getInt("forwardStyle", 0);
                widePost = preferences.getBoolean("widePost", false);
                oldBuildVersion = preferences.getString("oldBuildVersion", null);

                notification_showNotificationForMutedUsers = preferences.getBoolean("notification_showNotificationForMutedUsers", false);
                notification_showOnlineInPush = preferences.getBoolean("notification_showOnlineInPush", false);
                notification_showOnlineToast = preferences.getBoolean("notification_showOnlineToast", false);
                notification_showTypingToast = preferences.getBoolean("notification_showTypingToast", false);

                // The hash is stored under "passcodeHash1", the same key that savePasswordConfig
                // writes.
                passcodeHash = preferences.getString("passcodeHash1", "");
                appLocked = preferences.getBoolean("appLocked", false);
                passcodeType = preferences.getInt("passcodeType", 0);
                passcodeRetryInMs = preferences.getLong("passcodeRetryInMs", 0);
                lastUptimeMillis = preferences.getLong("lastUptimeMillis", 0);
                badPasscodeTries = preferences.getInt("badPasscodeTries", 0);
                autoLockIn = preferences.getInt("autoLockIn", 60 * 60);
                lastPauseTime = preferences.getInt("lastPauseTime", 0);
                useFingerprint = preferences.getBoolean("useFingerprint", false);
                // The salt is stored as Base64. An empty string restores an empty array, which
                // sends checkPasscode down the legacy MD5 path.
                String passcodeSaltString = preferences.getString("passcodeSalt", "");
                if (passcodeSaltString.length() > 0) {
                    passcodeSalt = Base64.decode(passcodeSaltString, Base64.DEFAULT);
                } else {
                    passcodeSalt = new byte[0];
                }

                // Runs as part of every first load in the process, emptying the old "plusConfig"
                // file each time.
                clearOldPrf();
                configLoaded = true;
            }
        }
    }

    /**
     * Clear old SharedPreferences
     */
    public static void clearOldPrf() {

        // "plusConfig" is a different file from "plusconfig2", whose name differs in case and
        // suffix. Clearing it with apply queues the write instead of blocking.
        SharedPreferences oldPrf = ApplicationLoader.applicationContext.getSharedPreferences("plusConfig", Activity.MODE_PRIVATE);
        oldPrf.edit().clear().apply();
    }

    public static boolean shouldShowShareApp() {
        // Needs both the flag and at least 15 recorded launches; for example, 14 launches gives
        // false even when showShareApp is true.
        return showShareApp && PlusConfig.appLaunchCount >= 15;
    }

    /**
     * Like the toggles below it, this flips the field first and then persists the new value with
     * commit through a fresh editor, under the same key loadConfig reads.
     */
    public static void toggleEnableStealthMode() {
        enableStealthMode = !enableStealthMode;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean("enableStealthMode", enableStealthMode);
        editor.commit();
    }

    public static void toggleShowDeletedMessage() {
        showDeletedMessage = !showDeletedMessage;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean("showDeletedMessage", showDeletedMessage);
        editor.commit();
    }

    public static void toggleGhostMode() {
        enableGhostMode = !enableGhostMode;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean("enableGhostMode", enableGhostMode);
        editor.commit();
    }

    public static void toggleHideTyping() {
        hideTyping = !hideTyping;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean("hideTyping", hideTyping);
        editor.commit();
    }

    public static void toggleMarkMessageAsNotRead() {
        markMessageAsNotRead = !markMessageAsNotRead;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean("markMessageAsNotRead", markMessageAsNotRead);
        editor.commit();
    }

    public static void toggleFirstTimeLang() {
        firstTimeLang = !firstTimeLang;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean("firstTimeLang", firstTimeLang);
        editor.commit();
    }

    /**
     * The parameter has the same name as the field, so the field is reached through PlusConfig;
     * the value written equals the field that was just set.
     */
    public static void setVerifyLinkTip(boolean verifyLinkTip) {
        PlusConfig.verifyLinkTip = verifyLinkTip;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean("verifyLinkTip", verifyLinkTip);
        editor.commit();
    }



    /**
     * Any non-zero input is stored as 1; for example 2 becomes 1 and habeshaCalendar becomes
     * false.
     */
    public static void setCalendarType(int type) {
        type = type == 0 ? 0 : 1;
        calendarType = type;
        habeshaCalendar = calendarType == 0;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putInt("calendarType", type);
        // The legacy key is kept in step so that the fallback in loadConfig gives the same answer
        // if "calendarType" is ever missing.
        editor.putBoolean("habeshaCalendar", habeshaCalendar);
        editor.commit();
    }



    public static void toggleTranslateEntireChat() {
        translateEntireChat = !translateEntireChat;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean("translateEntireChat", translateEntireChat);
        editor.commit();
    }

    public static void toggleShowOriginal() {
        showOriginal = !showOriginal;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean("showOriginal", showOriginal);
        // Unlike the other toggles, this uses apply, which queues the write and returns before it
        // reaches disk.
        editor.apply();
    }


    /**
     * Stores any string unchanged; loadConfig uses "app" when nothing was saved.
     */
    public static void setTranslationTarget(String lang) {
        translationTarget = lang;
        SharedPreferences config = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putString("translationTarget", translationTarget);
        editor.commit();
    }

    /**
     * These voice setters update the volatile field before persisting with apply, so readers see
     * the new value even before the write finishes.
     */
    public static void setVoiceChangerType(int type) {
        voiceChangerType = type;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putInt("voiceChangerType", voiceChangerType).apply();
    }

    public static void setVoiceCallChangerType(int type) {
        voiceCallChangerType = type;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putInt("voiceCallChangerType", voiceCallChangerType).apply();
    }

    public static void setRecordSpeedThickOrThin(float value) {
        recordSpeedThickOrThin = value;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putFloat("recordSpeedThickOrThin", recordSpeedThickOrThin).apply();
    }

    public static void setVoiceCallRecordSpeedThickOrThin(float value) {
        voiceCallRecordSpeedThickOrThin = value;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putFloat("voiceCallRecordSpeedThickOrThin", voiceCallRecordSpeedThickOrThin).apply();
    }

    public static void setVoiceChangerTranspose(float value) {
        voiceChangerTranspose = value;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putFloat("voiceChangerTranspose", voiceChangerTranspose).apply();
    }

    public static void setVoiceCallChangerTranspose(float value) {
        voiceCallChangerTranspose = value;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putFloat("voiceCallChangerTranspose", voiceCallChangerTranspose).apply();
    }

    public static void setVoiceChangerDelay(int value) {
        voiceChangerDelay = value;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putInt("voiceChangerDelay", voiceChangerDelay).apply();
    }

    public static void setVoiceCallChangerDelay(int value) {
        voiceCallChangerDelay = value;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putInt("voiceCallChangerDelay", voiceCallChangerDelay).apply();
    }

    public static void setVoiceChangerPitch(float value) {
        voiceChangerPitch = value;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putFloat("voiceChangerPitch", voiceChangerPitch).apply();
    }

    public static void setVoiceCallChangerPitch(float value) {
        voiceCallChangerPitch = value;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putFloat("voiceCallChangerPitch", voiceCallChangerPitch).apply();
    }

    public static void setVoiceChangerTimbre(float value) {
        voiceChangerTimbre = value;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putFloat("voiceChangerTimbre", voiceChangerTimbre).apply();
    }

    public static void setVoiceCallChangerTimbre(float value) {
        voiceCallChangerTimbre = value;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putFloat("voiceCallChangerTimbre", voiceCallChangerTimbre).apply();
    }

    /**
     * The name and the legacy int are put on one editor and applied together, so the stored pair
     * always matches; for example "yandex" also stores 4.
     */
    public static void setSyvadorTranslationProvider(String provider) {
        syvadorTranslationProvider = provider;
        translationProvider = legacyIntFromSyvadorProvider(provider);
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putString("syvadorTranslationProvider", syvadorTranslationProvider)
                .putInt("translationProvider", translationProvider)
                .apply();
    }

    /**
     * The inverse of mapLegacyIntTranslationProvider. Null and any name other than "telegram" or
     * "yandex" give 1, which maps back to "google".
     */
    private static int legacyIntFromSyvadorProvider(String provider) {
        if (provider == null) return 1;
        switch (provider) {
            case "telegram": return 14;
            case "yandex":   return 4;
            default:         return 1;
        }
    }

    public static void setSyvadorTransType(int type) {
        syvadorTransType = type;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putInt("syvadorTransType", syvadorTransType).apply();
    }
    /**
     * Elements must be Strings, since they are persisted as a string set. Null removes the key, so
     * loadConfig reads null again.
     */
    public static void saveSyvadorRestrictedLanguages(Set restrictedLanguages) {
        syvadorRestrictedLanguages = restrictedLanguages;
        SharedPreferences.Editor editor = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit();
        if (restrictedLanguages == null) {
            editor.remove("syvadorRestrictedLanguages");
        } else {
            // A copy is stored so that later changes to the caller's set do not affect what the
            // editor writes.
            Set<String> strings = new java.util.HashSet<>(restrictedLanguages);
            editor.putStringSet("syvadorRestrictedLanguages", strings);
        }
        editor.apply();
    }

    public static void setSyvadorExternalTranslationProvider(String packageName) {
        // Null is stored as "", matching the default loadConfig uses.
        syvadorExternalTranslationProvider = packageName != null ? packageName : "";
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putString("syvadorExternalTranslationProvider", syvadorExternalTranslationProvider)
                .apply();
    }

    public static void setSyvadorKeepFormatting(boolean keep) {
        syvadorKeepFormatting = keep;
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Activity.MODE_PRIVATE).edit()
                .putBoolean("syvadorKeepFormatting", syvadorKeepFormatting).apply();
    }

    /**
     * The shorthand overloads all pass a margin of 0, and this one also treats size as dp and
     * disables topic scaling.
     */
    public static int getAvatarCorners(float size) {
        return getAvatarCorners(size, 0, false, false);
    }

    /**
     * Scales avatarCorners from a 56-unit avatar to size. For example, corners 30 and size 28 give
     * 15, which is then converted to px unless sizeInpx is true. Topic avatars take 0.65 of that
     * while singleCornerRadius is false, and the result is rounded up.
     */
    public static int getAvatarCorners(float size, float marginDp, boolean sizeInpx, boolean fromTopic) {
        // Zero corners return 0 at once, so square avatars skip all the scaling.
        if (PlusConfig.avatarCorners == 0) {
            return 0;
        }
        // The margin grows the size in proportion: for a size of 56, exactly dp(marginDp) is
        // added.
        size += size / 56f * AndroidUtilities.dp(marginDp);
        float radius = PlusConfig.avatarCorners * size / 56.0f;
        if (!sizeInpx) {
            // With sizeInpx false the scaled radius is still in dp and is converted here. With it
            // true, size was already pixels, so the radius is too.
            radius = AndroidUtilities.dp(radius);
        }
        if (fromTopic && !singleCornerRadius) {
            radius *= 0.65f;
        }
        // Rounded up, so any non-zero fraction gives at least 1; for example 30 * 0.65 = 19.5
        // becomes 20.
        return (int) Math.ceil(radius);
    }

    public static int getAvatarCorners(float size, boolean sizeInpx) {
        return getAvatarCorners(size, 0, sizeInpx, false);
    }

    public static int getAvatarCorners(float size, boolean sizeInpx, boolean fromTopic) {
        return getAvatarCorners(size, 0, sizeInpx, fromTopic);
    }

    /**
     * Returns null when the stored JSON cannot be parsed, so callers must check for null.
     */
    public static ServicesDataController.TopUpConfiguration getTopUpConfiguration() {
        try {
            String json = preferences.getString("topUpConfiguration", "");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type at runtime, which Gson needs
            // to pick the target class.
            return gson.fromJson(json, new TypeToken<ServicesDataController.TopUpConfiguration>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The payment providers cached under "paymentProviders", or an empty list.
     */
    public static ArrayList<ServicesDataController.PaymentProcessor> getPaymentProviders() {
        try {
            // The "" default covers a missing key, and Gson returns null for empty input.
            ArrayList<ServicesDataController.PaymentProcessor> providers = new Gson().fromJson(preferences.getString("paymentProviders", ""), new TypeToken<ArrayList<ServicesDataController.PaymentProcessor>>() {
            }.getType());
            // The null check turns that missing-key case into an empty list, as the catch does for
            // unreadable JSON.
            return providers != null ? providers : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * The key "response_size" differs from the field name. The write goes through the shared
     * editor with apply, and loadConfig uses "medium" when the key is absent.
     */
    public static void setResponseSize(String size) {
        responseSize = size;
        editor.putString("response_size", responseSize).apply();
    }

    /**
     * Flips one drawer item, by its code (1 new group ... 17 bookmark), and saves it under the key
     * loadConfig reads.
     */
    public static void toggleDrawerElements(int code) {
        switch (code) {
            // The assignment inside the argument flips the field and passes the new value, so
            // field and stored key always change together.
            case 1: editor.putBoolean("newGroup", newGroup = !newGroup); break;
            case 2: editor.putBoolean("newSecretChat", newSecretChat = !newSecretChat); break;
            case 3: editor.putBoolean("newChannel", newChannel = !newChannel); break;
            case 4: editor.putBoolean("contacts", contacts = !contacts); break;
            case 5: editor.putBoolean("calls", calls = !calls); break;
            case 6: editor.putBoolean("peopleNearby", peopleNearby = !peopleNearby); break;
            case 7: editor.putBoolean("archivedChats", archivedChats = !archivedChats); break;
            case 8: editor.putBoolean("savedMessages", savedMessages = !savedMessages); break;
            case 9: editor.putBoolean("scanQr", scanQr = !scanQr); break;
            case 10: editor.putBoolean("changeStatus", changeStatus = !changeStatus); break;
            case 11: editor.putBoolean("story", story = !story); break;
            case 12: editor.putBoolean("plusSetting", plusSetting = !plusSetting); break;
            case 13: editor.putBoolean("officialChannel", officialChannel = !officialChannel); break;
            case 14: editor.putBoolean("marketplace", marketplace = !marketplace); break;
            case 15: editor.putBoolean("feed", feed = !feed); break;
            case 16: editor.putBoolean("music", music = !music); break;
            case 17: editor.putBoolean("bookmark", bookmark = !bookmark); break;
            // Codes outside 1 to 17 return before apply, so nothing is written. Drawer flags such
            // as draft or category have no code here.
            default: return;
        }
        // apply flushes the one put made above, together with anything else still queued on the
        // shared editor.
        editor.apply();
    }

    /**
     * A default label placed beside case 1 does not stop case 2 from matching, because Java picks
     * the label by value and not by its order.
     */
    public static int getPhotosQuality() {
        switch (sendPhotosQuality) {
            case 0:
                return 800;
            case 1:
            default:
                return 1280;
            case  2:
                return 2560;
        }
    }

    public static int getDoubleTapSeekDuration() {
        switch (doubleTapSeekDuration) {
            case 0:
            case 1:
            case 2:
                // (index + 1) * 5000 ms: index 0 gives 5000, 1 gives 10000 and 2 gives 15000; any
                // other index gives 30000.
                return (doubleTapSeekDuration + 1) * 5000;
            default:
                return 30 * 1000;
        }
    }



    /**
     * Writes all passcode and lock state at once through the shared editor, holding the same lock
     * as loadConfig. Errors are logged and not thrown.
     */
    public static void savePasswordConfig() {
        synchronized (sync) {
            try {
                editor.putString("passcodeHash1", passcodeHash);
                // An empty salt is stored as "", which loadConfig turns back into an empty array
                // instead of decoding it.
                editor.putString("passcodeSalt", passcodeSalt.length > 0 ? Base64.encodeToString(passcodeSalt, Base64.DEFAULT) : "");
                editor.putBoolean("appLocked", appLocked);
                editor.putInt("passcodeType", passcodeType);
                editor.putLong("passcodeRetryInMs", passcodeRetryInMs);
                editor.putLong("lastUptimeMillis", lastUptimeMillis);
                editor.putInt("badPasscodeTries", badPasscodeTries);
                editor.putInt("autoLockIn", autoLockIn);
                editor.putInt("lastPauseTime", lastPauseTime);
                editor.putBoolean("useFingerprint", useFingerprint);
                // commit writes synchronously, so the new hash, salt and lockout are on disk
                // before the method returns.
                editor.commit();
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
    }
    /**
     * Writes through the shared editor with apply. loadConfig reads the value back.
     */
    public static void showChristMas(boolean b) {
        forceShowChristMas = b;
        editor.putBoolean("forceShowChristMas", b);
        editor.apply();
    }
    /**
     * Uses the shared editor with commit. loadConfig uses "" when no font was saved.
     */
    public static void setSelectedFont(String font) {
        selectedFont = font;
        editor.putString("selectedFont", selectedFont);
        editor.commit();
    }
    /**
     * These fields are declared after the static block but have no initializers, so the values
     * loadConfig assigned to them are kept.
     */
    public static boolean hideMiniTab;
    public static boolean newSwitchStyle;
    public static int translatorStyle;
    public static boolean unlimitedRecentStickers;
}
