// Stand-in for the host's call service: a call is active only while a run or test says so.
package org.telegram.messenger.voip;

public class VoIPService {

    public static boolean callActive;

    public static boolean isAnyKindOfCallActive() {
        return callActive;
    }
}
