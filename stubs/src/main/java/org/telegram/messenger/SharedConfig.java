// Stand-in for the host's SharedConfig: the user's global settings, at the host's defaults.
package org.telegram.messenger;

public class SharedConfig {

    public static boolean autoplayVideo = true;
    public static boolean smoothKeyboard = true;

    public static boolean isAutoplayVideo() {
        return autoplayVideo;
    }
}
