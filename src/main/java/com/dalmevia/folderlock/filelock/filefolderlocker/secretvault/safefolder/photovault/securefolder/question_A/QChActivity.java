/*
 * Picks its mode once in onCreate from whether getQuestion is empty, and settingQuestion then
 * steers both the layout and what OK does. Setting stores the trimmed pair through LocAp and
 * closes the screen. Answering compares against the stored answer; when it is right, the screen
 * opens PIN or pattern creation according to the IsNumModel preference and then closes, so back
 * does not return here.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.question_A;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.NumberPinLockA.PinCDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Patte.PattenCDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.R;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.BasDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LocAp;

/**
 * The security question. While none is stored, it takes a question and its answer and saves
 * them. Once one is, it is the forgotten-password screen: it shows the question, and the right
 * answer opens the creation screen of the lock in use.
 */
public class QChActivity extends BasDataActivity {
    public EditText questionEdit;
    public EditText answerEdit;
    public TextView statusText;
    public boolean settingQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        styleStatusBar();
        String question = LocAp.getInstance().getQuestion();
        // TextUtils.isEmpty also treats null as empty.
        settingQuestion = TextUtils.isEmpty(question);
        ((TextView) findViewById(R.id.tv_question))
                .setText(settingQuestion ? getString(R.string.question_set_title) : question);
        questionEdit = findViewById(R.id.et_question);
        // In answer mode the question field is GONE, so only the answer is typed.
        questionEdit.setVisibility(settingQuestion ? View.VISIBLE : View.GONE);
        answerEdit = findViewById(R.id.et_answer);
        statusText = findViewById(R.id.tv_text);
    }

    @Override
    public void onClickEvent(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Trimmed here and at save time, so surrounding spaces never decide a match. equals is
            // case-sensitive, so "abc " matches a stored "abc" but "ABC" does not.
            String answer = answerEdit.getText().toString().trim();
            if (settingQuestion) {
                String question = questionEdit.getText().toString().trim();
                // Both fields must be non-empty after trimming; otherwise nothing is stored and
                // the screen stays open.
                if (question.isEmpty() || answer.isEmpty()) {
                    statusText.setText(R.string.question_set_empty);
                } else {
                    LocAp.getInstance().setQuestion(question, answer);
                    Toast.makeText(this, "Question Save", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (answer.isEmpty()) {
                statusText.setText(R.string.question_answer_empty);
            } else if (!answer.equals(LocAp.getInstance().getPassword())) {
                statusText.setText(R.string.question_answer_wrong);
            } else {
                // No change_flag extra is passed, so PattenCDataActivity shows its first-run tip;
                // finish makes back skip this screen.
                startActivity(new Intent(this, LocAp.preferences.getBoolean("IsNumModel", false)
                        ? PinCDataActivity.class : PattenCDataActivity.class));
                finish();
            }
        }
        super.onClickEvent(v);
    }
}
