/*
 * Finds the app's launch intent and starts each activity in turn on Robolectric, skipping any that
 * finish at once, until one stays. It then walks that activity's view tree and prints each visible
 * non-empty text. follow and nextScreen both read the shadow application's queue of started
 * activities, so each screen is set up before the queue is read.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host, Robolectric: `mvn test -Dtest=Start`. It starts the package's
 * launch intent as Android would, follows the screens that it opens up to the one that stays, and
 * prints that screen's activity and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Starts the intent's activity and each one that a finishing screen opens, as Android would,
     * and returns the first that stays. Permission requests are passed over.
     */
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        Activity screen;
        do {
            // The intent's component class must be an Activity subclass, or asSubclass throws
            // ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup runs create, start and resume, so a screen that calls finish in onCreate
            // already reports isFinishing here.
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // Read right after setup, so the queue holds whatever this screen just started.
            intent = nextScreen();
        } while (screen.isFinishing());
        return screen;
    }

    /**
     * The next activity that the app started, permission requests passed over, or null.
     */
    public static Intent nextScreen() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static void print(View view) {
        // A hidden view's children are skipped too, even if they are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
