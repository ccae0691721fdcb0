/*
 * Gates the list on LocAp's per-run unlocked flag. A locked start hands off to the check screen
 * picked from the IsNumModel preference and closes itself, so only an unlocked start ever inflates
 * the list layout. The two buttons then reuse that same pick or open the question screen, and each
 * is handled before the base click handler runs.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.NumberPinLockA.PChhDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Patte.PChDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.R;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.BasDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LocAp;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.question_A.QChActivity;

/**
 * The launcher and the list behind the lock. While the app is locked it opens the lock in use
 * instead: PIN check when a PIN was created last, else pattern check, which sends a first run on
 * to pattern creation. Unlocked, it offers to change the password and to set the security
 * question.
 */
public class MyListActivity extends BasDataActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish and return come before setContentView, so a locked start leaves no list screen
        // behind to come back to with back.
        if (!LocAp.getInstance().unlocked) {
            startActivity(checkScreen());
            finish();
            return;
        }
        setContentView(R.layout.activity_list);
    }

    @Override
    public void onClickEvent(View v) {
        if (v.getId() == R.id.btn_change_password) {
            // The extra travels on the check screen's intent, so a change goes through the current
            // lock first, as listChangesThePassword shows.
            startActivity(checkScreen().putExtra("change_password", true));
        } else if (v.getId() == R.id.btn_question) {
            startActivity(new Intent(this, QChActivity.class));
        }
        super.onClickEvent(v);
    }

    private Intent checkScreen() {
        // false is the default when IsNumModel was never written, so a first run gets the pattern
        // check.
        return new Intent(this, LocAp.preferences.getBoolean("IsNumModel", false)
                ? PChhDataActivity.class : PChDataActivity.class);
    }
}
