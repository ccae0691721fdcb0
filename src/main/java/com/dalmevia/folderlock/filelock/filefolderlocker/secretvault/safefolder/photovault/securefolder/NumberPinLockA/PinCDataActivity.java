/*
 * Creates a four-digit PIN by asking for it twice: the first full entry is held in firstPin, and
 * the second must match it. On a match, the PIN is hashed with PasswordHasher and written under
 * "NumPassword" in the "OxicStudio" preferences, which is the key PChhDataActivity checks.
 * "IsNumModel" is then set and the main list opens. A mismatch drops back to the first step. The
 * change button hands off to the pattern-creation screen and passes on whether an existing lock is
 * being changed.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.NumberPinLockA;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Main.MyListActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Patte.PattenCDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.R;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.BasDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LocAp;

import java.util.ArrayList;
import java.util.List;

import unnamed.PasswordHasher;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.PrefsHelper;

public class PinCDataActivity extends BasDataActivity {
    public List<String> enteredDigits;
    public TextView statusText;
    public List<ImageView> pinDots;
    /**
     * First complete entry, held as plain digits until the confirmation matches.
     */
    public String firstPin;
    /**
     * False while waiting for the first entry and true while waiting for the confirmation; a
     * mismatch resets it to false.
     */
    public boolean confirming;
    /**
     * Set when the intent carries change_flag, as PChhDataActivity does after the old PIN is
     * verified.
     */
    public boolean isChangingPin;

    public PinCDataActivity() {
        confirming = false;
    }

    @Override
    public void onClickEvent(View view) {
        // Switches to creating a pattern instead and closes this screen, keeping change mode.
        if (view.getId() == R.id.btn_change) {
            Intent intent = new Intent(this, PattenCDataActivity.class);
            intent.putExtra("change_flag", isChangingPin);
            startActivity(intent);
            finish();
        }
        super.onClickEvent(view);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_pin);
        // Same single permission request with code 1 as the PIN check screen, here also adding
        // camera and phone state when they are missing.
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
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.CAMERA);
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
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            list.add(android.Manifest.permission.READ_PHONE_STATE);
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
        this.styleStatusBar();
        statusText = this.findViewById(R.id.tv_text);
        TextView textView = findViewById(R.id.textPin);
        Animation show = AnimationUtils.loadAnimation(this, R.anim.zoom_in); // 设置动画效果
        textView.startAnimation(show); // 给组件播放动画效果
        enteredDigits = new ArrayList<String>();
        pinDots = new ArrayList<ImageView>(4);
        pinDots.add(findViewById(R.id.num_point_1));
        pinDots.add(findViewById(R.id.num_point_2));
        pinDots.add(findViewById(R.id.num_point_3));
        pinDots.add(findViewById(R.id.num_point_4));
        for (ImageView iv : pinDots) {
            iv.setImageResource(R.drawable.img_pin_poin);
        }
        isChangingPin = getIntent().getBooleanExtra("change_flag", false);
        // In change mode the two tip texts are hidden but keep their space in the layout.
        if (isChangingPin) {
            findViewById(R.id.tv_tips_01).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_tips_02).setVisibility(View.INVISIBLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onNumClick(View v) {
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
                // Digits stop at four, and the list is emptied after each fourth digit so a new
                // round starts.
                if (enteredDigits.size() < 4) {
                    enteredDigits.add(text);
                }
                int dotNumber = 0;
                // Fills one dot per entered digit and empties the rest, so three digits fill dots
                // 1 to 3.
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
                if (enteredDigits.size() != 4) {
                    result = InputResult.CONTINUE;
                } else {
                    // The first full entry is only stored. The second is compared with it as plain
                    // text, so 1234 followed by 1243 gives ERROR.
                    if (!confirming) {
                        this.firstPin = enteredPin;
                        result = InputResult.ONCE;
                    } else {
                        if (enteredPin.equals(firstPin)) {
                            result = InputResult.SUCCESS;
                        } else {
                            result = InputResult.ERROR;
                        }
                    }
                }
                switch (result) {
                    case ONCE:
                        // The dots stay filled after the first entry until the next digit redraws
                        // them from the now empty list.
                        confirming = true;
                        enteredDigits.clear();
                        statusText.setText(R.string.num_create_text_02);
                        break;
                    case SUCCESS:
                        // The shared unlocked flag is set and the main list is started before the
                        // hash is written. commit writes synchronously, so the hash is stored
                        // before finish.
                        Toast.makeText(this, "PIN Save", Toast.LENGTH_SHORT).show();
                        LocAp.getInstance().unlocked = true;
                        startActivity(new Intent(this, MyListActivity.class));
                        PrefsHelper.setBoolean("IsNumModel", true);
                        PrefsHelper.appContext.getSharedPreferences("OxicStudio", MODE_MULTI_PROCESS).edit()
                                .putString("NumPassword", PasswordHasher.hash(firstPin)).commit();
                        finish();
                        break;
                    case ERROR:
                        // A mismatch discards both entries, so the user starts over from the first
                        // entry with empty dots.
                        confirming = false;
                        enteredDigits.clear();
                        for (ImageView iv : pinDots) {
                            iv.setImageResource(R.drawable.img_pin_poin);
                        }
                        statusText.setText(R.string.num_create_text_03);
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
        // Every key press is also passed on to the base class.
        super.onClickEvent(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * ONCE marks the first complete entry, and CONTINUE means fewer than four digits.
     */
    public enum InputResult {
        ONCE,
        SUCCESS,
        ERROR,
        CONTINUE
    }
}
