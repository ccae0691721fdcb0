/*
 * Runs a two-phase creation in which the listener's onPatternDetected is the only place where
 * state moves; firstPattern being null means the first draw is still awaited. A rejected draw is
 * shown in the Wrong mode and then cleared by resetPatternTask two seconds later. onPatternStart
 * and onPatternCleared cancel that task, so a stroke begun sooner is not wiped. Saving writes the
 * file before it touches IsNumModel or the unlocked flag, so a failed write changes neither the
 * lock choice nor the app state.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Patte;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Main.MyListActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.NumberPinLockA.PinCDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.R;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.BasDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LocAp;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LockPatternView.PatterShow;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LockPatternView.PatternCodec;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import unnamed.PrefsHelper;

/**
 * Pattern creation, the mirror of PinCDataActivity. The first pattern of at least four cells is
 * kept in firstPattern, and a second one must match it. On a match, the pattern is written to
 * PatternCodec.patternFile and IsNumModel is cleared.
 */
public class PattenCDataActivity extends BasDataActivity {
    public PatterShow patternView;
    public TextView tipText;
    /**
     * Holds the encoded first draw; it is null until a first draw is accepted, and null again
     * after a mismatch.
     */
    public byte[] firstPattern;
    /**
     * Read from the change_flag extra in onCreate and handed on unchanged when switching to PIN
     * creation.
     */
    public boolean isChangingPassword;

    @Override
    public void onClickEvent(View v) {
        // Switches to PIN creation and passes the change_flag state through.
        if (v.getId() == R.id.btn_change) {
            Intent intent = new Intent(this, PinCDataActivity.class);
            intent.putExtra("change_flag", isChangingPassword);
            startActivity(intent);
            finish();
        }
        super.onClickEvent(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pattern);
        styleStatusBar();
        tipText = findViewById(R.id.gesturepwd_unlock_text);
        patternView = findViewById(R.id.gesturepwd_unlock_lockview);
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);
        // As in PIN creation, the first-run tip is hidden when the password is being changed.
        isChangingPassword = getIntent().getBooleanExtra("change_flag", false);
        if (isChangingPassword) {
            findViewById(R.id.tv_tips_01).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posted with a delay on the view itself, so removeCallbacks on the same view cancels it.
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
            patternView.removeCallbacks(resetPatternTask);
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(resetPatternTask);
        }

        @Override
        public void onPatternCellAdded(List<PatterShow.PatternCell> pattern) {
        }

        @Override
        public void onPatternDetected(List<PatterShow.PatternCell> pattern) {
            // Encoded up front for both the first-draw store and the comparison; for cells 0, 1,
            // 2, 5 it is {0, 1, 2, 5}.
            byte[] encoded = PatternCodec.encode(pattern);
            // A three-cell draw falls through to the Wrong display and leaves firstPattern
            // untouched, so it counts in neither phase.
            if (pattern.size() < 4) {
                tipText.setText(R.string.pattern_too_short);
            } else if (firstPattern == null) {
                firstPattern = encoded;
                tipText.setText(R.string.pattern_create_again);
                // The first draw is cleared at once, with no Wrong display and no delayed reset,
                // ready for the confirmation.
                patternView.clearPattern();
                return;
            } else if (Arrays.equals(encoded, firstPattern)) {
                try (FileOutputStream out = new FileOutputStream(PatternCodec.patternFile)) {
                    out.write(encoded);
                } catch (IOException e) {
                    Toast.makeText(PattenCDataActivity.this, "Pattern not saved", Toast.LENGTH_SHORT).show();
                    // firstPattern is kept, so drawing the same pattern again retries the write.
                    return;
                }
                // Set in memory as well, since the Application reads the file length only at
                // process start.
                PatternCodec.patternEnabled.set(true);
                PrefsHelper.setBoolean("IsNumModel", false);
                Toast.makeText(PattenCDataActivity.this, "Pattern Save", Toast.LENGTH_SHORT).show();
                LocAp.getInstance().unlocked = true;
                startActivity(new Intent(PattenCDataActivity.this, MyListActivity.class));
                finish();
                return;
            } else {
                // A mismatch returns to the first-entry phase, so both patterns must be drawn
                // again.
                firstPattern = null;
                tipText.setText(R.string.pattern_create_mismatch);
            }
            // Reached for a short draw or a mismatch; 2000 ms later the grid clears and returns to
            // the Correct colour.
            patternView.setDisplayMode(PatterShow.DisplayMode.Wrong);
            patternView.postDelayed(resetPatternTask, 2000);
        }
    };
}
