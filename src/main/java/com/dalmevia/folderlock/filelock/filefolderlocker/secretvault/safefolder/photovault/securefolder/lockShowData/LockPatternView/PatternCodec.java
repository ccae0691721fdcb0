/*
 * Static state shared by creation and check. patternFile stays null until the Application's
 * onCreate runs, and patternEnabled is atomic, so every thread reads its latest value.
 */
package com.dalmevia.folderlock.filelock.filefolderlocker.secretvault.safefolder.photovault.securefolder.lockShowData.LockPatternView;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The stored unlock pattern. The Application sets patternFile in its files folder and
 * patternEnabled from whether that file holds a pattern.
 */
public class PatternCodec {
    public static File patternFile;
    public static final AtomicBoolean patternEnabled = new AtomicBoolean(false);

    /**
     * One byte a cell, row * 3 + column, in the order drawn.
     */
    public static byte[] encode(List<PatterShow.PatternCell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            PatterShow.PatternCell cell = pattern.get(i);
            // Cell (1, 2) gives 5. Values run from 0 to 8, and a stroke repeats no cell, so there
            // are at most 9 bytes.
            bytes[i] = (byte) (cell.row * 3 + cell.column);
        }
        return bytes;
    }
}
