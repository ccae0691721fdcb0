/*
 * A static wrapper over Activity.requestPermissions, which returns at once; the user's answer
 * arrives later, so nothing here reports the outcome.
 */
package unnamed;

import android.app.Activity;

public class PermissionRequester {
    /**
     * Asks the user for the permissions. The answer comes to the activity's
     * onRequestPermissionsResult with the same request code.
     */
    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
