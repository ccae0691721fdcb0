/*
 * Shared by every screen here: subclasses handle their own view ids and then call
 * super.onClickEvent, which does nothing, so a click no subclass matches is ignored.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Base of every screen. A plain Activity, because the screens call setContentView before
 * super.onCreate. styleStatusBar() styles its window after setup, and moveToBack() sends the app to
 * the background, as back does on a lock screen.
 */
public class BasDataActivity extends Activity {
    public void styleStatusBar() {
        getWindow().setStatusBarColor(Color.BLACK);
    }

    public void moveToBack() {
        // true lets any screen move the task back, not only the task's root activity.
        moveTaskToBack(true);
    }

    /**
     * The click handler that the layouts name. Each screen handles its own views first.
     */
    public void onClickEvent(View view) {
    }
}
