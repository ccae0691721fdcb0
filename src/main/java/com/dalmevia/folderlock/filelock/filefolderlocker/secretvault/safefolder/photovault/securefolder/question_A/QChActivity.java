package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.question_A;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.NumberPinLockA.PinCDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Patte.PattenCDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.R;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.BasDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LocAp;

/**
 * Forgotten password: shows the stored security question, and the right answer opens the
 * creation screen of the lock in use.
 */
public class QChActivity extends BasDataActivity {
    public EditText answerEdit;
    public TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        r().c();
        ((TextView) findViewById(R.id.tv_question)).setText(LocAp.getInstance().getQuestion());
        answerEdit = (EditText) findViewById(R.id.et_answer);
        statusText = (TextView) findViewById(R.id.tv_text);
    }

    @Override
    public void onClickEvent(View v) {
        if (v.getId() == R.id.btn_ok) {
            String answer = answerEdit.getText().toString().trim();
            if (answer.isEmpty()) {
                statusText.setText(R.string.question_answer_empty);
            } else if (!answer.equals(LocAp.getInstance().getPassword())) {
                statusText.setText(R.string.question_answer_wrong);
            } else {
                startActivity(new Intent(this, LocAp.preferences.getBoolean("IsNumModel", false)
                        ? PinCDataActivity.class : PattenCDataActivity.class));
                finish();
            }
        }
        super.onClickEvent(v);
    }
}
