package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Main;

import android.content.Intent;
import android.os.Bundle;

import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.NumberPinLockA.PChhDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Patte.PChDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.R;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.BasDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LocAp;

/**
 * The launcher and the list behind the lock. While the app is locked it opens the lock in use
 * instead: PIN check when a PIN was created last, else pattern check, which sends a first run on
 * to pattern creation.
 */
public class MyListActivity extends BasDataActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LocAp.getInstance().unlocked) {
            startActivity(new Intent(this, LocAp.preferences.getBoolean("IsNumModel", false)
                    ? PChhDataActivity.class : PChDataActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_list);
    }
}
