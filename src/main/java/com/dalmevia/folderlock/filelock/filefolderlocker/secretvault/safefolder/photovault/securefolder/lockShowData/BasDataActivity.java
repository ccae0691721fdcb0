package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Base of every screen. A plain Activity, because the screens call setContentView before
 * super.onCreate. r() and h stand for the screen itself: r().c() styles its window after setup,
 * and h.a() sends the app to the background, as back does on a lock screen.
 */
public class BasDataActivity extends Activity {
    public final BasDataActivity h = this;

    public BasDataActivity r() {
        return this;
    }

    public void c() {
        getWindow().setStatusBarColor(Color.BLACK);
    }

    public void a() {
        moveTaskToBack(true);
    }

    /**
     * The click handler that the layouts name. Each screen handles its own views first.
     */
    public void onClickEvent(View view) {
    }
}
