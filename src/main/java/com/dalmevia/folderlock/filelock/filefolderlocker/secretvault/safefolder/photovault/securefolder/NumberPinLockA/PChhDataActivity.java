/*
 * Checks a four-digit PIN against the hash stored under "NumPassword". On a match it opens either
 * the PIN-creation screen (when the intent asks to change the password) or the main list. onCreate
 * restores the wrong-entry count, lockout level and last-result flag from LocAp's preferences, and
 * resumes a lockout that still has time left. onNumClick collects digits, verifies the PIN and
 * counts errors, and lockoutRunnable runs the countdown that blocks input. The runnables, handler
 * and timer all share inputLocked, errorCount and lockoutLevel, and onDestroy removes pending
 * runnables and cancels the timer.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.NumberPinLockA;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Main.MyListActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.R;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.BasDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LocAp;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.question_A.QChActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.PasswordHasher;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.PrefsHelper;

public class PChhDataActivity extends BasDataActivity {
    /**
     * Set only when onCreate finds an unexpired lockout from before. It makes lockoutRunnable
     * count down the remaining time instead of a full duration, and that runnable clears it.
     */
    public boolean inLockout;
    /**
     * Digits typed so far, at most four; the list is cleared as soon as the fourth digit is
     * checked.
     */
    public List<String> enteredDigits;
    public TextView statusText;
    public boolean isChangingPassword;
    public LocAp lockAppState = LocAp.getInstance();
    public Animation shakeAnimation;
    /**
     * False after a wrong PIN. It is restored from "lastAppEnterCorrentPwd" to decide whether
     * onCreate resumes a lockout.
     */
    public boolean lastEnterCorrect;
    public List<ImageView> pinDots;
    public Runnable lockoutRunnable;
    public Runnable clearDotsRunnable;
    /**
     * Lockout lengths in milliseconds, indexed by lockoutLevel: 1, 2, 3, 10 and 30 minutes.
     */
    public int[] lockoutDurations;
    /**
     * Index into lockoutDurations, kept in 0..4 by wrapping to 0 after 4. Each lockout is longer
     * than the one before until it cycles back.
     */
    public int lockoutLevel;
    /**
     * Wrong PINs since the last lockout ended; the fifth one starts a lockout.
     */
    public int errorCount;
    public Handler handler;
    /**
     * When true, onNumClick ignores every key, including delete.
     */
    public boolean inputLocked;
    public CountDownTimer lockoutTimer;
    public LinearLayout forgetLayout;

    public PChhDataActivity() {
        // Blocks input and runs a countdown with one-second ticks. A resumed lockout uses what is
        // left of the stored lock: 60 lock seconds started 25 s ago gives 60000 - 25000 = 35000
        // ms, and an expired lock gives 0. Otherwise it uses the full duration for the current
        // level plus 1 ms, for example 60001 ms at level 0.
        lockoutRunnable = new Runnable() {

            @Override
            public void run() {
                inputLocked = true;
                long time;
                if (inLockout) {
                    inLockout = false;
                    long lockTime = new Date().getTime() - lockAppState.getLockStartTime();
                    if (lockTime < lockAppState.getLockSeconds() * 1000) {
                        time = lockAppState.getLockSeconds() * 1000 - lockTime;
                    } else {
                        time = 0;
                    }
                } else {
                    time = lockoutDurations[lockoutLevel] + 1;
                }
                lockoutTimer = new CountDownTimer(time, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows whole seconds left minus one, so 35000 ms left shows 34. Once that
                        // reaches 0, the prompt text and white color return.
                        int seconds = (int) (millisUntilFinished / 1000) - 1;
                        if (seconds > 0) {
                            statusText.setText(String
                                    .format(getResources().getString(R.string.password_time), seconds));
                        } else {
                            statusText.setText(R.string.num_create_text_01);
                            statusText.setTextColor(Color.WHITE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the dots are emptied and input reopens. The
                        // error count resets, and the next lockout moves one level longer,
                        // wrapping from 4 back to 0.
                        for (ImageView iv : pinDots) {
                            iv.setImageResource(R.drawable.img_pin_poin);
                        }
                        inputLocked = false;
                        errorCount = 0;
                        lockoutLevel++;
                        if (lockoutLevel > 4) {
                            lockoutLevel = 0;
                        }
                    }
                }.start();
            }
        };
        inLockout = false;
        lastEnterCorrect = true;
        // Runs after a wrong PIN that does not start a lockout: it empties all dots and reopens
        // input.
        clearDotsRunnable = new Runnable() {

            @Override
            public void run() {
                for (ImageView iv : pinDots) {
                    iv.setImageResource(R.drawable.img_pin_poin);
                }
                inputLocked = false;
            }
        };
        lockoutDurations = new int[] { 60000, 120000, 180000, 600000, 1800000 };
        lockoutLevel = 0;
        errorCount = 0;
        // Created in the constructor, so posted runnables run on the thread that builds the
        // activity.
        handler = new Handler();
        inputLocked = false;
    }

    @Override
    public void onClickEvent(View view) {
        // The forget option opens the security-question screen and closes this one; the click is
        // still passed to the base class.
        if (view.getId() == R.id.gesturepwd_unlock_forget) {
            Intent intent = new Intent(this, QChActivity.class);
            startActivity(intent);
            this.finish();
        }
        super.onClickEvent(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_check_pin);
        // Checks several permissions, then asks for the ones in the list below that are not yet
        // granted in a single request with code 1.
        int vibratePermission = PermissionChecker.check(this, android.Manifest.permission.VIBRATE);
        int cameraPermission = PermissionChecker.check(this, android.Manifest.permission.CAMERA);
        int getTaskPermission = PermissionChecker.check(this, android.Manifest.permission.GET_TASKS);
        int internetPermission = PermissionChecker.check(this, android.Manifest.permission.INTERNET);
        int wifiPermission = PermissionChecker.check(this, android.Manifest.permission.ACCESS_WIFI_STATE);
        int phoneStatePermission = PermissionChecker.check(this, android.Manifest.permission.READ_PHONE_STATE);
        int writeSdPermission = PermissionChecker.check(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storagePermission = PermissionChecker.check(this, android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
        int broadcastPermission = PermissionChecker.check(this, android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        List<String> list = new ArrayList<>();
        if (vibratePermission != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.VIBRATE);

        }
        if (getTaskPermission != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.GET_TASKS);
        }
        if (internetPermission != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.INTERNET);
        }
        if (wifiPermission != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (writeSdPermission != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
        }
        if (broadcastPermission != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        }
        if (!list.isEmpty()) {//请求权限方法
            String[] permission = list.toArray(new String[list.size()]);//将List转为数组
            PermissionRequester.request(this, permission, 1);
        }
        // The views are found and set up before the base class's onCreate runs at the end of this
        // method.
        this.styleStatusBar();
        TextView textView = findViewById(R.id.textPin1);
        Animation show = AnimationUtils.loadAnimation(this, R.anim.zoom_in); // 设置动画效果
        textView.startAnimation(show); // 给组件播放动画效果
        SurfaceView surfaceView = this.findViewById(R.id.picSurfaceView);
        statusText = this.findViewById(R.id.tv_text);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.sha);
        enteredDigits = new ArrayList<String>();
        pinDots = new ArrayList<ImageView>(4);
        pinDots.add(findViewById(R.id.num_point_1));
        pinDots.add(findViewById(R.id.num_point_2));
        pinDots.add(findViewById(R.id.num_point_3));
        pinDots.add(findViewById(R.id.num_point_4));
        for (ImageView iv : pinDots) {
            iv.setImageResource(R.drawable.img_pin_poin);
        }
        // True when a caller opens this screen to verify the old PIN before setting a new one.
        isChangingPassword = getIntent().getBooleanExtra("change_password", false);
        // Each value falls back to a default when LocAp has no preferences: no earlier error,
        // level 0 and zero wrong entries.
        SharedPreferences sharedPreferences = LocAp.preferences;
        lastEnterCorrect =
                sharedPreferences != null ? sharedPreferences.getBoolean("lastAppEnterCorrentPwd", true) : true;
        lockoutLevel =
                sharedPreferences != null ? sharedPreferences.getInt("lastAppEnterPwdErrorCount", 0) : 0;
        errorCount = sharedPreferences != null ? sharedPreferences.getInt("wrongEntryCount", 0) : 0;
        if (!lastEnterCorrect) { // 如果上一次密码输入错误，则重新锁定一定时间
            inLockout = true;
            // If the stored lock still has time left, lockoutRunnable resumes the countdown 100 ms
            // later. If the lock has run out, the lockout that passed while the screen was away
            // counts as served, so the level advances as onFinish would, wraps after 4, and is
            // saved.
            long lockTime = new Date().getTime() - lockAppState.getLockStartTime();
            if (lockTime < lockAppState.getLockSeconds() * 1000) {
                handler.postDelayed(lockoutRunnable, 100);
            } else {
                inLockout = false;
                lockoutLevel++;
                if (lockoutLevel > 4) {
                    lockoutLevel = 0;
                }
                lockAppState.setLockLevel(lockoutLevel);
            }
        }
        // The forget option is shown only when a security question is saved; INVISIBLE keeps its
        // space in the layout.
        String forgetPwdQuestion = LocAp.getInstance().getQuestion();
        forgetLayout = findViewById(R.id.gesturepwd_unlock_forget);
        if (!TextUtils.isEmpty(forgetPwdQuestion)) {
            forgetLayout.setVisibility(View.VISIBLE);
        } else {
            forgetLayout.setVisibility(View.INVISIBLE);
        }
        super.onCreate(savedInstanceState);
    }


    public void onNumClick(View v) {
        // Ignores every key while a wrong-PIN pause or a lockout is running.
        if (inputLocked) {
            return;
        }
        switch (v.getId()) {
            case R.id.number_0:
            case R.id.number_1:
            case R.id.number_2:
            case R.id.number_3:
            case R.id.number_4:
            case R.id.number_5:
            case R.id.number_6:
            case R.id.number_7:
            case R.id.number_8:
            case R.id.number_9:
                Button numberButton = (Button) v;
                String text = numberButton.getText().toString();
                // A fifth digit is never stored, because the list is cleared whenever it reaches
                // four.
                if (enteredDigits.size() < 4) {
                    enteredDigits.add(text);
                }
                int dotNumber = 0;
                // Fills one dot per entered digit and empties the rest, so two digits fill dots 1
                // and 2.
                for (ImageView iv : pinDots) {
                    dotNumber++;
                    if (dotNumber - 1 < enteredDigits.size()) {
                        iv.setImageResource(R.drawable.img_pin_point_chec);
                    } else {
                        iv.setImageResource(R.drawable.img_pin_poin);
                    }
                }
                StringBuffer doneStringBuffer = new StringBuffer();
                for (String s : enteredDigits) {
                    doneStringBuffer.append(s);
                }
                String enteredPin = doneStringBuffer.toString();
                InputResult result;
                // With fewer than four digits, the press only updates the dots.
                if (enteredDigits.size() != 4) {
                    result = InputResult.CONTINUE;
                } else {
                    // The digits are cleared before the check, so the next press starts a fresh
                    // PIN whatever the result.
                    enteredDigits.clear();
                    // The entry is hashed with the same PasswordHasher that PinCDataActivity uses
                    // when saving. It is then compared with the hash stored under "NumPassword" in
                    // the "OxicStudio" preferences.
                    String localPin = PrefsHelper.appContext.getSharedPreferences("OxicStudio", MODE_MULTI_PROCESS)
                            .getString("NumPassword", "");
                    String toVerify = PasswordHasher.hash(enteredPin);
                    if (toVerify.equals(localPin)) {
                        result = InputResult.SUCCESS;
                    } else {
                        result = InputResult.ERROR;
                    }
                }

                switch (result) {
                    case SUCCESS:
                        Intent intent;
                        // Success is recorded in LocAp too, so a later onCreate does not resume a
                        // lockout.
                        lastEnterCorrect = true;
                        lockAppState.setLastEnterCorrect(true);
                        // In change mode, the old PIN only gates entry to PinCDataActivity with
                        // change_flag set. Otherwise the shared unlocked flag is set and the main
                        // list opens.
                        if (isChangingPassword) {
                            intent = new Intent(this, PinCDataActivity.class);
                            intent.putExtra("change_flag", true);
                            startActivity(intent);
                        } else {
                            intent = new Intent(this, MyListActivity.class);
                            LocAp.getInstance().unlocked = true;
                            startActivity(intent);
                        }
                        finish();
                        break;
                    case ERROR:
                        lastEnterCorrect = false;
                        // The count is saved at once, and onCreate reads it back as
                        // "wrongEntryCount".
                        errorCount++;
                        lockAppState.setWrongEntryCount(errorCount);
                        // Tries left. For example, the third error shows 2.
                        int triesLeft = 5 - errorCount;
                        // The tries-left message is shown only while the value is not negative,
                        // and a toast is added when it reaches zero.
                        if (triesLeft >= 0) {
                            if (triesLeft == 0) {

                                String errorMsg = "You have entered an incorrect password 5 times."
                                                  + "Try again in 1 minute.";
                                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            statusText.setText(String
                                    .format(getResources().getString(R.string.password_error_count), triesLeft));
                            statusText.setTextColor(getResources().getColor(R.color.rad));
                            statusText.startAnimation(shakeAnimation);
                        }
                        if (errorCount >= 3) {
                            // the warning sound setting is read, but no sound is played
                            if (LocAp.preferences != null
                                && LocAp.preferences.getBoolean("PlayWarringSoundState", true)) {

                            }
                        }
                        // The fifth error locks input and stores the lockout at once, its countdown
                        // starts after 2 s, and the dots stay filled until it ends. Earlier errors
                        // lock input for 2 s and then clear the dots.
                        if (errorCount >= 5) {
                            inputLocked = true;
                            // Passes the level and the lock length in seconds to LocAp, so level 1
                            // gives 120000 / 1000 = 120. onCreate later checks getLockSeconds and
                            // getLockStartTime against the clock.
                            lockAppState.startLock(lockoutLevel, lockoutDurations[lockoutLevel] / 1000);
                            handler.postDelayed(lockoutRunnable, 2000);
                        } else {
                            inputLocked = true;
                            handler.postDelayed(clearDotsRunnable, 2000);
                        }
                        break;
                }
                break;
            case R.id.number_del:
                // Delete empties the dot of the last digit and drops that digit; with nothing
                // entered it does nothing.
                if (enteredDigits.size() != 0) {
                    pinDots.get(enteredDigits.size() - 1).setImageResource(R.drawable.img_pin_poin);
                    enteredDigits.remove(enteredDigits.size() - 1);
                }
                break;
        }
        // Every key press, handled or not, is also passed to the base class.
        super.onClickEvent(v);
    }


    @Override
    public void onDestroy() {
        // Drops pending clear or lockout runnables and stops the countdown, so neither can touch
        // this screen's views after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request sent from onCreate.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                break;
            default:
                break;
        }
    }

    /**
     * CONTINUE while fewer than four digits are entered; SUCCESS or ERROR once four have been
     * hashed and compared.
     */
    public enum InputResult {
        SUCCESS,
        ERROR,
        CONTINUE
    }
}
