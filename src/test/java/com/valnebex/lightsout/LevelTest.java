/*
 * Covers how Level keeps progress in the private file named levels and answers levelSolved from
 * it. It also checks that a board from GenerateGrid is cleared by the level's own solution.
 */
package com.valnebex.lightsout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The rules under level play: the private levels file, and the boards Level deals.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void levelsFileIsWrittenThenUpdatedKeepingTheOtherRecords() throws Exception
    {
        // The first write creates every record: 40 space-separated entries of the form
        // size.level.flag, starting at 3.1 and with 5.3 set to 1.
        Level.updateLevelFile(context, 5, 3, 1);
        String first = new String(Files.readAllBytes(new File(context.getFilesDir(), "levels").toPath()));
        assertEquals(40, first.split(" ").length);
        assertTrue(first.startsWith("3.1.0 3.2.0 "));
        assertTrue(first.contains(" 5.3.1 5.4.0 "));

        // A second update keeps the earlier record, and levels never written stay unsolved.
        Level.updateLevelFile(context, 6, 10, 1);
        assertTrue(Level.levelSolved(context, 5, 3));
        assertTrue(Level.levelSolved(context, 6, 10));
        assertFalse(Level.levelSolved(context, 5, 4));
        assertFalse(Level.levelSolved(context, 3, 1));
    }

    @Test
    public void levelSolvedIsFalseWithoutTheFileOrTheRecord() throws Exception
    {
        // No file yet, so every level reads as unsolved.
        assertFalse(Level.levelSolved(context, 3, 1));

        // A hand-written file with one record: its level reads as solved, and a level with no
        // record reads as unsolved.
        try(FileOutputStream out = context.openFileOutput("levels", Context.MODE_PRIVATE))
        {
            out.write("3.1.1 ".getBytes());
        }
        assertTrue(Level.levelSolved(context, 3, 1));
        assertFalse(Level.levelSolved(context, 4, 1));
    }

    @Test
    public void generatedGridIsClearedByItsSolution()
    {
        Level level = new Level(5);
        ArrayList<Integer> grid = level.GenerateGrid(5, 10);
        int[] cells = new int[25];
        for(int i = 0; i < 25; i++)
            cells[i] = grid.get(i);

        // Each press flips cells with XOR, so the order of the presses does not matter; the grid
        // must end all zero.
        for(int press : level.sol)
            Game.press(5, cells, press);
        assertArrayEquals(new int[25], cells);
    }
}
