/*
 * Keeps the drawn cells twice, as the ordered pattern list and the chosen grid, and every change
 * updates both. The grid stops a cell being added twice and answers onDraw's per-cell lookups. A
 * stroke runs down, then moves, then up: down clears and reports the start, moves add cells, and
 * up hands a copy of the list to onPatternDetected, while a cancel clears without reporting.
 * onDraw redraws from this state in the colour of displayMode, which clearPattern resets to
 * Correct.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LockPatternView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pattern view: a 3x3 grid of equal cells over the view's area. A touch that comes near a
 * cell's centre selects it; lifting the finger hands the drawn cells to the listener. Disabled,
 * it ignores touch.
 */
public class PatterShow extends View {
    public enum DisplayMode {
        Correct,
        Wrong
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    public static class PatternCell {
        public final int row;
        public final int column;

        public PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    private final List<PatternCell> pattern = new ArrayList<>();
    private final boolean[][] chosen = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private boolean tactileFeedback;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public PatterShow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : chosen) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        invalidate();
        // Also runs on every ACTION_DOWN, so onPatternCleared is called once per new stroke as
        // well.
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the event stream unconsumed, so no cell is ever added while
            // the view is disabled.
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // clearPattern runs before onPatternStart, so on each new stroke a listener sees
                // the clear first and then the start.
                clearPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical points are replayed first, so a fast swipe that crosses a cell
                // between two events still catches it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
        }
        invalidate();
        // Consuming ACTION_DOWN is what keeps the later move and up events coming to this view.
        return true;
    }

    private void addCellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // The int cast truncates toward zero, so an x between -cellWidth and 0 gives column 0;
        // that is why x < 0 is tested on its own. A point at or past the right or bottom edge
        // gives 3 and is refused by the > 2 tests.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (x < 0 || y < 0 || row > 2 || column > 2 || chosen[row][column]) {
            return;
        }
        // Only the middle of a cell counts, so a stroke along a corner does not catch it.
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        // In a 300 by 300 view, cells are 100 wide and reach is 35. A touch at (140, 60) is 10 and
        // 10 from the centre of cell (0, 1), giving 200, which is below 1225, so it counts. A
        // touch at (190, 60) gives 1700 and misses.
        float reach = Math.min(cellWidth, cellHeight) * 0.35f;
        if (dx * dx + dy * dy > reach * reach) {
            return;
        }
        chosen[row][column] = true;
        pattern.add(new PatternCell(row, column));
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            // Passes a copy, so the listener cannot change the list this view keeps.
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // In a 300 by 300 view radius is 10, so unchosen dots are 10, chosen dots are 20 and lines
        // are 10 wide.
        float radius = Math.min(cellWidth, cellHeight) / 10f;
        int colour = displayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
        paint.setColor(colour);
        paint.setStrokeWidth(radius);
        // Lines join consecutive cells in drawn order, centre to centre, and are drawn before the
        // dots, so the dots sit over the line ends.
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell from = pattern.get(i - 1);
            PatternCell to = pattern.get(i);
            canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                    (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, paint);
        }
        if (drawing && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine((last.column + 0.5f) * cellWidth, (last.row + 0.5f) * cellHeight,
                    fingerX, fingerY, paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(chosen[row][column] ? colour : Color.LTGRAY);
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight,
                        chosen[row][column] ? radius * 2 : radius, paint);
            }
        }
    }
}
