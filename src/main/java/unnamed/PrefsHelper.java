/*
 * A static writer usable only after the Application's onCreate sets appContext; before that, the
 * null context throws NullPointerException. commit stores before returning.
 */
package unnamed;

import android.content.Context;

/**
 * Writes to the "OxicStudio" preferences that the screens read. appContext is set by the
 * Application.
 */
public class PrefsHelper {
    public static Context appContext;

    public static void setBoolean(String key, boolean value) {
        appContext.getSharedPreferences("OxicStudio", Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }
}
