/*
 * Must run before any screen, because its onCreate fills every static the other classes read: the
 * singleton, PrefsHelper's context, the preferences and both PatternCodec fields. unlocked is an
 * instance field that starts false, so each new process begins locked until a screen sets it.
 * Every write uses commit, which stores before returning, so a check screen opened right after
 * sees the new values.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData;

import android.app.Application;
import android.content.SharedPreferences;

import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LockPatternView.PatternCodec;

import java.io.File;

import unnamed.PrefsHelper;

/**
 * The Application. It holds the "OxicStudio" preferences that the screens share, whether the app
 * is unlocked in this run, and the stored lockout and security question.
 */
public class LocAp extends Application {
    public static SharedPreferences preferences;
    private static LocAp instance;
    public boolean unlocked;

    public static LocAp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrefsHelper.appContext = this;
        preferences = getSharedPreferences("OxicStudio", MODE_PRIVATE);
        PatternCodec.patternFile = new File(getFilesDir(), "gesture.key");
        // File.length gives 0 for a missing file, so a first run reads as having no pattern.
        PatternCodec.patternEnabled.set(PatternCodec.patternFile.length() > 0);
    }

    /**
     * When the last lockout began, in milliseconds since the epoch.
     */
    public long getLockStartTime() {
        // 0 when no lockout was ever stored.
        return preferences.getLong("lockStartTime", 0);
    }

    /**
     * How long the last lockout lasts, in seconds.
     */
    public long getLockSeconds() {
        return preferences.getLong("lockSeconds", 0);
    }

    /**
     * Stores the lockout level, the index into the screens' lockout lengths.
     */
    public void setLockLevel(int level) {
        preferences.edit().putInt("lastAppEnterPwdErrorCount", level).commit();
    }

    /**
     * Stores how many wrong entries count toward the next lockout, so that reopening a check
     * screen keeps them.
     */
    public void setWrongEntryCount(int count) {
        preferences.edit().putInt("wrongEntryCount", count).commit();
    }

    /**
     * Stores a lockout that begins now, after a wrong entry: its level, start and length, so that
     * a check screen opened again resumes it. The wrong entries that led to it are used up.
     */
    public void startLock(int level, long seconds) {
        // All five keys go in one commit, so a reopened screen never sees a start time without its
        // length or level.
        preferences.edit().putBoolean("lastAppEnterCorrentPwd", false).putInt("wrongEntryCount", 0)
                .putInt("lastAppEnterPwdErrorCount", level)
                .putLong("lockStartTime", System.currentTimeMillis())
                .putLong("lockSeconds", seconds).commit();
    }

    /**
     * Stores whether the last entry was right. It is called on a right entry, which also clears
     * the count of wrong entries.
     */
    public void setLastEnterCorrect(boolean correct) {
        // wrongEntryCount is zeroed whatever value correct has.
        preferences.edit().putBoolean("lastAppEnterCorrentPwd", correct).putInt("wrongEntryCount", 0).commit();
    }

    /**
     * Stores the security question and its answer, which getPassword() returns.
     */
    public void setQuestion(String question, String answer) {
        preferences.edit().putString("question", question).putString("password", answer).commit();
    }

    public String getQuestion() {
        // The empty default is what QChActivity reads as no question set.
        return preferences.getString("question", "");
    }

    /**
     * The answer to the security question.
     */
    public String getPassword() {
        return preferences.getString("password", "");
    }
}
