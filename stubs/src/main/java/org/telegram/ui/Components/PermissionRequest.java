// Stand-in for the host's PermissionRequest: whether the system still lets the app ask.
package org.telegram.ui.Components;

public class PermissionRequest {

    /** The host asks only until the user refused twice; the stand-in always may ask. */
    public static boolean canAskPermission(String permission) {
        return true;
    }
}
