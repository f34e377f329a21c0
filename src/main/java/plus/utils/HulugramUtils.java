package plus.utils;

/** The app's general helpers; here only the one the status viewer calls. */
public class HulugramUtils {

    public static String formatStoryLink(long userId) {
        return "tg://story?user_id=" + userId;
    }
}
