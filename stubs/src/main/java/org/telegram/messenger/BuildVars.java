// Stand-in for the host's BuildVars: the build's constants called.
package org.telegram.messenger;

public class BuildVars {

    /** The app's store page, shared as its link. */
    public static String PLAYSTORE_APP_URL = "https://play.google.com/store/apps/details?id=org.telegram.messenger";

    public static boolean DEBUG_VERSION = false;

    /** The app's server client id for Google sign-in (none here). */
    public static String getGoogleId() {
        return "";
    }
}
