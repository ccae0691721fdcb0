/*
 * A static wrapper over Context.checkSelfPermission, which answers at once without asking the
 * user.
 */
package unnamed;

import android.content.Context;

public class PermissionChecker {
    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app.
     */
    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
