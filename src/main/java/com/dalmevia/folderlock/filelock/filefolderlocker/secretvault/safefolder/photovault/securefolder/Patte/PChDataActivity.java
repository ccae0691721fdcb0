/*
 * Pattern unlock screen that checks a drawn pattern against the stored one and enforces timed
 * lockouts after repeated failures. onCreate asks for any listed permissions not yet granted, then
 * restores the last-entry result, lockout level and failure count from the LocAp preferences; if a
 * lockout recorded by startLock is still running, it resumes the countdown. The pattern listener
 * reads PatternCodec.patternFile and compares its bytes with the encoded entry. A match opens the
 * list screen, or the pattern editor when started in change mode. The fifth counted failure starts
 * lockTimerTask, whose CountDownTimer disables input, shows the seconds left and, when it ends,
 * raises lockIndex for the next lockout.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Patte;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Main.MyListActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.R;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.BasDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LocAp;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LockPatternView.PatterShow;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LockPatternView.PatternCodec;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.question_A.QChActivity;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.PermissionRequester;
import unnamed.PermissionChecker;

public class PChDataActivity extends BasDataActivity {

    public TextView tipText;
    public LinearLayout forgetLayout;
    public PatterShow patternView;
    public Animation shakeAnimation;
    /**
     * Set from the "change_password" extra; on a match it sends the user to the pattern editor
     * instead of the list screen.
     */
    public boolean changePassword;
    /**
     * True only between onCreate finding an unexpired lockout and the first run of lockTimerTask,
     * which then counts down just the time still left.
     */
    public boolean lockPending = false;
    public boolean lastPasswordCorrect = true;
    /**
     * Lockout lengths in milliseconds: 1, 2, 3, 10 and 30 minutes, indexed by lockIndex.
     */
    public int[] lockDurations = new int[]{1 * 60 * 1000,
            2 * 60 * 1000, 3 * 60 * 1000, 10 * 60 * 1000, 30 * 60 * 1000};
    /**
     * Position in lockDurations, kept in 0 to 4; each step past 4 wraps it back to 0.
     */
    public int lockIndex = 0;
    /**
     * Failures with at least 4 cells; five of them start a lockout, and the end of a lockout
     * resets it to 0.
     */
    public int errorCount = 0;
    public Handler handler = new Handler();
    public CountDownTimer lockTimer;
    public LocAp lockSettings = LocAp.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pattern);
        int vibrate = PermissionChecker.check(this, Manifest.permission.VIBRATE);
        int readTasks = PermissionChecker.check(this, Manifest.permission.GET_TASKS);
        int internet = PermissionChecker.check(this, Manifest.permission.INTERNET);
        int wifiState = PermissionChecker.check(this, Manifest.permission.ACCESS_WIFI_STATE);
        PermissionChecker.check(this, Manifest.permission.READ_PHONE_STATE);
        int writeStorage = PermissionChecker
                .check(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int mounts = PermissionChecker
                .check(this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
        int bootCompleted = PermissionChecker
                .check(this, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        List<String> permissions = new ArrayList<String>();
        if (vibrate != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.VIBRATE);
        }
        if (readTasks != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.GET_TASKS);
        }
        if (internet != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.INTERNET);
        }
        if (wifiState != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (mounts != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
        }
        if (bootCompleted != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        }
        // Request code 1 is the one onRequestPermissionsResult looks for.
        if (!permissions.isEmpty()) {
            PermissionRequester
                    .request(this, permissions.toArray(new String[permissions.size()]), 1);
        }
        styleStatusBar();

        TextView textView = findViewById(R.id.text_Data);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        textView.startAnimation(animation);
        forgetLayout = findViewById(R.id.gesturepwd_unlock_forget);
        SurfaceView surfaceView = findViewById(R.id.picSurfaceView);
        patternView = findViewById(R.id.gesturepwd_unlock_lockview);
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);
        tipText = findViewById(R.id.gesturepwd_unlock_text);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.sha);
        String password = LocAp.getInstance().getPassword();
        changePassword = getIntent().getBooleanExtra("change_password", false);
        SharedPreferences preferences = LocAp.preferences;
        // With no preferences object the screen starts clean: last entry correct, level 0, no
        // failures.
        lastPasswordCorrect = preferences != null ? preferences.getBoolean("lastAppEnterCorrentPwd", true) : true;
        lockIndex = preferences != null ? preferences.getInt("lastAppEnterPwdErrorCount", 0) : 0;
        errorCount = preferences != null ? preferences.getInt("wrongEntryCount", 0) : 0;
        if (!lastPasswordCorrect) {
            lockPending = true;
            Date now = new Date();
            // The lockout is still running when less than getLockSeconds() seconds have passed
            // since getLockStartTime(); the countdown is posted after 100 ms.
            if (now.getTime() - lockSettings.getLockStartTime() < lockSettings
                    .getLockSeconds() * 1000) {
                handler.postDelayed(lockTimerTask, 100);
            } else {
                // The lockout ended while the screen was closed, so the level moves up one as
                // onFinish would have done, for example 4 wraps to 0, and is saved with
                // setLockLevel.
                lockPending = false;
                lockIndex++;
                if (lockIndex > 4) {
                    lockIndex = 0;
                }
                lockSettings.setLockLevel(lockIndex);
            }
        }
        // The forget link is shown only when LocAp has a non-null, non-empty password.
        if (!TextUtils.isEmpty(password)) {
            forgetLayout.setVisibility(View.VISIBLE);
        } else {
            forgetLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClickEvent(View v) {
        int id = v.getId();
        // The forget link opens the question screen and closes this one; super.onClickEvent still
        // runs for every click.
        if (id == R.id.gesturepwd_unlock_forget) {
            Intent intent = new Intent(this, QChActivity.class);
            startActivity(intent);
            finish();
        }
        super.onClickEvent(v);
    }

    public Runnable lockTimerTask = new Runnable() {
        @Override
        public void run() {
            // Input stays disabled for the whole countdown; onFinish turns it back on.
            patternView.clearPattern();
            patternView.setEnabled(false);
            long time = 0;
            if (lockPending) {
                // Cleared here so that any later run uses a full lockDurations entry.
                lockPending = false;
                Date now = new Date();
                long elapsed = now.getTime() - lockSettings.getLockStartTime();
                if (elapsed < lockSettings.getLockSeconds() * 1000) {
                    time = lockSettings.getLockSeconds() * 1000 - elapsed;
                }
            } else {
                // One extra millisecond is added, so level 0 counts down 60001 ms.
                time = lockDurations[lockIndex] + 1;
            }
            lockTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // With 60001 ms left, 60001 / 1000 is 60, shown as 59; once under 2 s the
                    // value drops to 0 or less and the normal tip in white comes back.
                    int seconds = (int) (millisUntilFinished / 1000) - 1;
                    if (seconds > 0) {
                        tipText.setText(String
                                .format(getResources().getString(R.string.password_time), seconds));
                    } else {
                        tipText.setText(R.string.password_gestrue_tips);
                        tipText.setTextColor(Color.WHITE);
                    }
                }

                @Override
                public void onFinish() {
                    patternView.setEnabled(true);
                    errorCount = 0;
                    // Each finished lockout makes the next one longer: 1, 2, 3, 10, 30 minutes,
                    // then back to 1.
                    lockIndex++;
                    if (lockIndex > 4) {
                        lockIndex = 0;
                    }
                }
            }.start();
        }
    };
    /**
     * Clears a wrong pattern 2 s after it is drawn; the listener removes it when a new drawing
     * starts or the pattern is cleared.
     */
    public Runnable resetPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };
    public PatterShow.PatternListener patternListener = new PatterShow.PatternListener() {

        @Override
        public void onPatternStart() {
            // Stops a pending clear from wiping a new pattern while it is being drawn.
            patternView.removeCallbacks(resetPatternTask);
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onPatternDetected(List<PatterShow.PatternCell> pattern) {
            if (pattern == null) {
                return;
            }
            // A missing, empty or unreadable pattern file never counts as a match
            boolean matched = false;
            try {
                RandomAccessFile raf = new RandomAccessFile(
                        PatternCodec.patternFile, "r");
                // The buffer is sized to the whole file, so the stored bytes must equal the
                // encoded entry exactly for Arrays.equals to match.
                byte[] stored = new byte[(int) raf.length()];
                int read = raf.read(stored, 0, stored.length);
                raf.close();
                if (read > 0) {
                    matched = Arrays
                            .equals(stored, PatternCodec.encode(pattern));
                }
            } catch (Exception e) {
                matched = false;
            }
            if (matched) {
                patternView.setDisplayMode(PatterShow.DisplayMode.Correct);
                lastPasswordCorrect = true;
                // Saves the correct-entry state so that the next onCreate finds no pending
                // lockout.
                lockSettings.setLastEnterCorrect(true);
                if (changePassword) {
                    Intent intent = new Intent(PChDataActivity.this, PattenCDataActivity.class);
                    // Tells the pattern editor that it was opened to change an existing pattern.
                    intent.putExtra("change_flag", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PChDataActivity.this, MyListActivity.class);
                    // The unlocked flag is set on the shared LocAp instance before the list screen
                    // starts.
                    LocAp.getInstance().unlocked = true;
                    startActivity(intent);
                }
                finish();
            } else {
                lastPasswordCorrect = false;
                patternView.setDisplayMode(PatterShow.DisplayMode.Wrong);
                // Patterns shorter than 4 cells show Wrong and a toast but do not add to
                // errorCount or the stored count.
                if (pattern.size() >= 4) {
                    errorCount++;
                    lockSettings.setWrongEntryCount(errorCount);
                    // This is the number of attempts left. The fifth failure shows 0 with the
                    // one-minute toast.
                    int triesLeft = 5 - errorCount;
                    // A negative value, which comes from a restored count above 5, shows no count
                    // text.
                    if (triesLeft >= 0) {
                        if (triesLeft == 0) {
                            Toast.makeText(PChDataActivity.this, "You have entered an incorrect password 5 times.Try again in 1 minute.", Toast.LENGTH_SHORT).show();
                        }
                        tipText.setText(String.format(getResources().getString(R.string.password_error_count), triesLeft));
                        tipText.setTextColor(getResources().getColor(R.color.white));
                        tipText.startAnimation(shakeAnimation);
                    }
                } else {
                    Toast.makeText(PChDataActivity.this, "Please enter at least 4 characters.", Toast.LENGTH_SHORT).show();
                }
                if (errorCount >= 3) {
                    SharedPreferences preferences = LocAp.preferences;
                    if (preferences != null) {
                        preferences.getBoolean("PlayWarringSoundState", true);
                    }
                }
                // Both branches wait 2 s so the Wrong display stays visible. The fifth counted
                // failure disables input and stores the lockout at once, and its countdown starts
                // instead of just clearing the pattern.
                if (errorCount >= 5) {
                    patternView.setEnabled(false);
                    // Stores the lockout level and its length in seconds, for example 60 at level
                    // 0; onCreate compares these with the clock after a relaunch.
                    lockSettings.startLock(lockIndex, lockDurations[lockIndex] / 1000);
                    handler.postDelayed(lockTimerTask, 2000);
                } else {
                    patternView.postDelayed(resetPatternTask, 2000);
                }
            }
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(resetPatternTask);
        }

        @Override
        public void onPatternCellAdded(List<PatterShow.PatternCell> pattern) {
        }
    };

    @Override
    public void onDestroy() {
        // Drops a posted lockTimerTask and stops the running countdown, so neither one updates
        // views after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (lockTimer != null) {
            lockTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Calls moveToBack from the base class and then closes this screen.
        moveToBack();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If no pattern is enabled, the user is sent to PattenCDataActivity, and this screen
            // closes. Any exception from the check leaves the screen open.
            if (!PatternCodec.patternEnabled.get()) {
                Intent intent = new Intent(this, PattenCDataActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Responds only to request code 1, the one sent from onCreate, and only when the result
        // array is not empty.
        if (requestCode == 1 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }
}
