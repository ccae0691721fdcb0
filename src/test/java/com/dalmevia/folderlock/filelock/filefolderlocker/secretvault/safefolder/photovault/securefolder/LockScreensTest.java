/*
 * Builds each screen with Robolectric, acts on it only through clicks, typed digits and synthetic
 * touches, and checks texts, drawables, preferences and the pattern file. Time is moved with idle,
 * which runs the main looper's posted tasks, such as the two-second reset after a wrong entry and
 * the lockout countdown. The next started screen is read through Start.nextScreen. The create
 * helpers clear unlocked afterwards, so later steps start locked as a fresh run would.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Main.MyListActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.NumberPinLockA.PChhDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.NumberPinLockA.PinCDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Patte.PChDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.Patte.PattenCDataActivity;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LocAp;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LockPatternView.PatternCodec;
import com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.question_A.QChActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;

import unnamed.PasswordHasher;

/**
 * The lock screens and the rules they rest on, driven through the screens' views as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
    /**
     * Indexed by digit value, so DIGITS[7] is the 7 key.
     */
    private static final int[] DIGITS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3,
            R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};

    private static <T extends Activity> T open(Class<T> type) {
        // setup runs the create, start and resume steps, so the screen is ready to click.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void type(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns '7' into 7; a non-digit character would index outside the array.
            screen.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    /**
     * Draws through the cells, each numbered row * 3 + column, on the screen's pattern view.
     */
    private static void draw(Activity screen, int... cells) {
        View view = screen.findViewById(R.id.gesturepwd_unlock_lockview);
        // Runs cells.length + 1 times. For {0, 1, 2, 5}, i = 0 is a down on 0, i = 1 to 3 move to
        // 1, 2 and 5, and i = 4 is an up that reuses 5 through the Math.min clamp.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each point is a cell centre; cell 5, for example, sits at 2.5 widths over 3 and 1.5
            // heights over 3, well inside PatterShow's reach. Moves jump from centre to centre
            // with no history, so a cell passed on the way is caught only if it is listed.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    (cell % 3 + 0.5f) * view.getWidth() / 3, (cell / 3 + 0.5f) * view.getHeight() / 3, 0));
        }
    }

    private static void idle(long seconds) {
        // Runs every task posted to the main looper that falls due within the given seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int dot(Activity screen, int id) {
        // The resource id the ImageView's drawable was built from, which tells the empty and
        // filled PIN dots apart.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertOpened(Class<?> type) {
        // Compares class names, because Start.nextScreen gives an Intent, not an activity.
        assertEquals(type.getName(), Start.nextScreen().getComponent().getClassName());
    }

    /** Builds the next screen that the app started, after checking that it is of the given type. */
    private static <T extends Activity> T openNext(Class<T> type) {
        Intent intent = Start.nextScreen();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates a PIN on its screen, then locks the app again as a new run would. */
    private static void createPin(String pin) {
        PinCDataActivity screen = open(PinCDataActivity.class);
        // The PIN is typed twice, as first entry and confirmation, so 1234 is typed as 12341234.
        type(screen, pin + pin);
        assertOpened(MyListActivity.class);
        // Creation leaves the app unlocked, so the flag is cleared for the checks that follow.
        LocAp.getInstance().unlocked = false;
    }

    private static void createPattern(int... cells) {
        PattenCDataActivity screen = open(PattenCDataActivity.class);
        // Drawn twice for the same reason as the PIN: first the draw, then the confirmation.
        draw(screen, cells);
        draw(screen, cells);
        assertOpened(MyListActivity.class);
        LocAp.getInstance().unlocked = false;
    }

    @Test
    public void startOpensTheLockInUse() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With nothing created, the launch ends on pattern creation. After a pattern it ends on
        // the pattern check, and after a PIN on the PIN check, since the last creation sets
        // IsNumModel. Once unlocked, it ends on the list.
        assertEquals(PattenCDataActivity.class, Start.follow(launch).getClass());
        createPattern(0, 1, 2, 5);
        assertEquals(PChDataActivity.class, Start.follow(launch).getClass());
        createPin("1234");
        assertEquals(PChhDataActivity.class, Start.follow(launch).getClass());
        LocAp.getInstance().unlocked = true;
        assertEquals(MyListActivity.class, Start.follow(launch).getClass());
    }

    @Test
    public void createPin() {
        PinCDataActivity screen = open(PinCDataActivity.class);
        // 129 followed by delete leaves 12, so the third dot shows empty again; 34 then completes
        // 1234 and asks for the confirmation.
        type(screen, "129");
        screen.findViewById(R.id.number_del).performClick();
        assertEquals(R.drawable.img_pin_poin, dot(screen, R.id.num_point_3));
        type(screen, "34");
        assertEquals(screen.getString(R.string.num_create_text_02), text(screen, R.id.tv_text));
        type(screen, "1234");
        assertTrue(screen.isFinishing());
        assertOpened(MyListActivity.class);
        assertTrue(LocAp.getInstance().unlocked);
        assertTrue(LocAp.preferences.getBoolean("IsNumModel", false));
        // The stored value is the hash, not the digits.
        assertEquals(PasswordHasher.hash("1234"), LocAp.preferences.getString("NumPassword", ""));
    }

    @Test
    public void pinMismatchStartsOver() {
        PinCDataActivity screen = open(PinCDataActivity.class);
        // Eight digits form a first entry of 1234 and a confirmation of 5678. The mismatch drops
        // 1234, so the next 5678 becomes a new first entry.
        type(screen, "12345678");
        assertEquals(screen.getString(R.string.num_create_text_03), text(screen, R.id.tv_text));
        type(screen, "5678");
        assertEquals(screen.getString(R.string.num_create_text_02), text(screen, R.id.tv_text));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changeButtonsSwitchCreationScreensPassingTheChangeFlag() {
        Intent intent = new Intent().putExtra("change_flag", true);
        PinCDataActivity pin = Robolectric.buildActivity(PinCDataActivity.class, intent).setup().get();
        // change_flag hides the first-run tip, and each change button carries the flag to the
        // other creation screen.
        assertEquals(View.INVISIBLE, pin.findViewById(R.id.tv_tips_01).getVisibility());
        pin.findViewById(R.id.btn_change).performClick();
        PattenCDataActivity pattern = openNext(PattenCDataActivity.class);
        assertTrue(pattern.getIntent().getBooleanExtra("change_flag", false));
        pattern.findViewById(R.id.btn_change).performClick();
        assertTrue(openNext(PinCDataActivity.class).getIntent().getBooleanExtra("change_flag", false));
    }

    @Test
    public void checkPin() {
        createPin("1234");
        PChhDataActivity screen = open(PChhDataActivity.class);
        type(screen, "0000");
        // One wrong PIN out of five leaves 4 tries, shown in red with the fourth dot marked; after
        // 2 seconds the dots are empty again.
        assertEquals(screen.getString(R.string.password_error_count, 4), text(screen, R.id.tv_text));
        assertEquals(screen.getColor(R.color.rad), ((TextView) screen.findViewById(R.id.tv_text)).getCurrentTextColor());
        assertEquals(R.drawable.img_pin_point_chec, dot(screen, R.id.num_point_4));
        idle(2);
        assertEquals(R.drawable.img_pin_poin, dot(screen, R.id.num_point_4));
        type(screen, "1234");
        assertOpened(MyListActivity.class);
        assertTrue(LocAp.getInstance().unlocked);
    }

    @Test
    public void pinLockoutsIgnoreInputAndGrowThenWrap() {
        createPin("1234");
        PChhDataActivity screen = open(PChhDataActivity.class);
        // Five wrong PINs per round lock input for 1, 2, 3, 10 and then 30 minutes, and a sixth
        // round wraps back to 1 minute. The text is expected to show minutes * 60 - 1 seconds,
        // such as 599 for 10 minutes, and the right PIN is ignored until the full length has been
        // idled.
        for (int minutes : new int[] {1, 2, 3, 10, 30, 1}) {
            for (int i = 0; i < 5; i++) {
                type(screen, "0000");
                // Waits out the two-second reset before the next entry.
                idle(2);
            }
            assertEquals(screen.getString(R.string.password_time, minutes * 60 - 1), text(screen, R.id.tv_text));
            type(screen, "1234");
            assertFalse(screen.isFinishing());
            idle(minutes * 60);
        }
        type(screen, "1234");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void createPattern() throws Exception {
        PattenCDataActivity screen = open(PattenCDataActivity.class);
        draw(screen, 0, 1, 2, 5);
        assertEquals(screen.getString(R.string.pattern_create_again), text(screen, R.id.gesturepwd_unlock_text));
        draw(screen, 0, 1, 2, 5);
        assertOpened(MyListActivity.class);
        assertArrayEquals(new byte[] {0, 1, 2, 5}, Files.readAllBytes(PatternCodec.patternFile.toPath()));
        assertTrue(PatternCodec.patternEnabled.get());
        assertFalse(LocAp.preferences.getBoolean("IsNumModel", true));
        assertTrue(LocAp.getInstance().unlocked);
    }

    @Test
    public void patternCreationAsksForFourCellsAndStartsOverOnMismatch() {
        PattenCDataActivity screen = open(PattenCDataActivity.class);
        draw(screen, 0, 1, 2);
        assertEquals(screen.getString(R.string.pattern_too_short), text(screen, R.id.gesturepwd_unlock_text));
        draw(screen, 0, 1, 2, 5);
        draw(screen, 0, 3, 6, 7);
        assertEquals(screen.getString(R.string.pattern_create_mismatch), text(screen, R.id.gesturepwd_unlock_text));
        draw(screen, 0, 3, 6, 7);
        assertEquals(screen.getString(R.string.pattern_create_again), text(screen, R.id.gesturepwd_unlock_text));
        assertFalse(PatternCodec.patternEnabled.get());
    }

    @Test
    public void checkPattern() {
        createPattern(0, 1, 2, 5);
        PChDataActivity screen = open(PChDataActivity.class);
        draw(screen, 3, 4, 5, 8);
        assertEquals(screen.getString(R.string.password_error_count, 4), text(screen, R.id.gesturepwd_unlock_text));
        idle(2);
        draw(screen, 0, 1, 2, 5);
        assertOpened(MyListActivity.class);
        assertTrue(LocAp.getInstance().unlocked);
    }

    @Test
    public void shortPatternsAreNotCountedAndTheFifthWrongLocks() {
        createPattern(0, 1, 2, 5);
        PChDataActivity screen = open(PChDataActivity.class);
        draw(screen, 0, 1, 2);
        // A three-cell pattern only shows a toast and the tips text; it is not counted, so five
        // more wrong patterns are still needed to lock.
        assertEquals("Please enter at least 4 characters.", ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.password_gestrue_tips), text(screen, R.id.gesturepwd_unlock_text));
        for (int i = 0; i < 5; i++) {
            idle(2);
            draw(screen, 3, 4, 5, 8);
        }
        // After the fifth wrong pattern, 0 tries are left; two seconds later the text turns into a
        // 59-second countdown.
        assertEquals(screen.getString(R.string.password_error_count, 0), text(screen, R.id.gesturepwd_unlock_text));
        idle(2);
        assertEquals(screen.getString(R.string.password_time, 59), text(screen, R.id.gesturepwd_unlock_text));
        draw(screen, 0, 1, 2, 5);
        assertFalse(screen.isFinishing());
        idle(60);
        draw(screen, 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockoutSurvivesReopening() {
        createPin("1234");
        PChhDataActivity screen = open(PChhDataActivity.class);
        for (int i = 0; i < 3; i++) {
            type(screen, "0000");
            idle(2);
        }
        // Wrong entries are still counted after reopening, and the fifth locks input at once.
        screen = open(PChhDataActivity.class);
        type(screen, "0000");
        idle(2);
        // The 0000 here is the fifth wrong entry, three before reopening and one after, so the
        // 1234 right behind it is refused.
        type(screen, "00001234");
        assertFalse(screen.isFinishing());
        // The lock window is measured on the wall clock, which the idling does not move.
        screen = open(PChhDataActivity.class);
        idle(1);
        // Strips everything but digits from the countdown text to get the seconds left.
        int left = Integer.parseInt(text(screen, R.id.tv_text).replaceAll("\\D", ""));
        assertTrue(left > 50 && left < 60);
        idle(1);
        assertEquals(screen.getString(R.string.password_time, left - 1), text(screen, R.id.tv_text));
        type(screen, "1234");
        assertFalse(screen.isFinishing());
        idle(60);
        type(screen, "1234");
        assertTrue(screen.isFinishing());
        // A fresh check screen, opened after the lock has ended, accepts the right PIN.
        type(open(PChhDataActivity.class), "1234");
        assertOpened(MyListActivity.class);
        assertOpened(MyListActivity.class);

        createPattern(0, 1, 2, 5);
        PChDataActivity pattern = open(PChDataActivity.class);
        // The same count survives reopening for the pattern check; reopened while locked, its
        // pattern view is disabled and takes no touches.
        for (int i = 0; i < 3; i++) {
            draw(pattern, 3, 4, 5, 8);
            idle(2);
        }
        pattern = open(PChDataActivity.class);
        draw(pattern, 3, 4, 5, 8);
        idle(2);
        draw(pattern, 3, 4, 5, 8);
        draw(pattern, 0, 1, 2, 5);
        assertFalse(pattern.isFinishing());
        pattern = open(PChDataActivity.class);
        idle(1);
        assertFalse(pattern.findViewById(R.id.gesturepwd_unlock_lockview).isEnabled());
    }

    @Test
    public void listChangesThePassword() {
        createPin("1234");
        // Set directly so the list opens instead of forwarding to the check screen.
        LocAp.getInstance().unlocked = true;
        open(MyListActivity.class).findViewById(R.id.btn_change_password).performClick();
        PChhDataActivity check = openNext(PChhDataActivity.class);
        type(check, "1234");
        PinCDataActivity create = openNext(PinCDataActivity.class);
        assertTrue(create.getIntent().getBooleanExtra("change_flag", false));
        // The right PIN on the check screen leads to PIN creation with change_flag set, and
        // 56785678 replaces the stored hash with that of 5678.
        type(create, "56785678");
        assertOpened(MyListActivity.class);
        assertEquals(PasswordHasher.hash("5678"), LocAp.preferences.getString("NumPassword", ""));
    }

    @Test
    public void securityQuestionIsSetThenOpensCreationForAForgottenPassword() {
        createPin("1234");
        LocAp.getInstance().unlocked = true;
        open(MyListActivity.class).findViewById(R.id.btn_question).performClick();
        QChActivity set = openNext(QChActivity.class);
        ((EditText) set.findViewById(R.id.et_answer)).setText("Rex");
        // An answer without a question is refused, and the screen stays open.
        set.findViewById(R.id.btn_ok).performClick();
        assertEquals(set.getString(R.string.question_set_empty), text(set, R.id.tv_text));
        ((EditText) set.findViewById(R.id.et_question)).setText("First pet?");
        set.findViewById(R.id.btn_ok).performClick();
        assertTrue(set.isFinishing());

        LocAp.getInstance().unlocked = false;
        // Once a question is stored, the forget link on the PIN check opens it in answer mode. A
        // wrong answer keeps the screen open, and the right one opens PIN creation, since a PIN
        // was made last.
        open(PChhDataActivity.class).findViewById(R.id.gesturepwd_unlock_forget).performClick();
        QChActivity forgot = openNext(QChActivity.class);
        assertEquals("First pet?", text(forgot, R.id.tv_question));
        ((EditText) forgot.findViewById(R.id.et_answer)).setText("Tom");
        forgot.findViewById(R.id.btn_ok).performClick();
        assertEquals(forgot.getString(R.string.question_answer_wrong), text(forgot, R.id.tv_text));
        ((EditText) forgot.findViewById(R.id.et_answer)).setText("Rex");
        forgot.findViewById(R.id.btn_ok).performClick();
        openNext(PinCDataActivity.class);
        View patternForget = open(PChDataActivity.class).findViewById(R.id.gesturepwd_unlock_forget);
        // The pattern check's forget link is visible as well.
        assertEquals(View.VISIBLE, patternForget.getVisibility());
    }
}
