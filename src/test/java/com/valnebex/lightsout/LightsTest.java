package com.valnebex.lightsout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The solver behind random and custom boards.
 */
public class LightsTest
{
    // Lights left on after the solver's presses
    private int solveAndCount(String board, int expectedOn)
    {
        int n = (int) Math.sqrt(board.length());
        int[] cells = new int[board.length()];
        for(int i = 0; i < cells.length; i++)
            cells[i] = board.charAt(i) - '0';

        Lights lights = new Lights(board);
        for(int press : lights.lightsOut())
            Game.press(n, cells, press);

        int on = 0;
        for(int c : cells)
            on += c;
        assertEquals(board, expectedOn, lights.lightsOn);
        return on;
    }

    @Test
    public void solvableBoardsAreCleared()
    {
        // Cells 0, 5 and 10 of a 4x4 board pressed
        assertEquals(0, solveAndCount("1000010000110010", 0));
        // Boards whose only solution presses cells of the last row
        for(String board : new String[] {"000100110", "000011100", "000101101", "000001011", "000010111"})
            assertEquals(board, 0, solveAndCount(board, 0));
        // Cell 0 pressed: the first combination tried is the whole answer
        assertArrayEquals(new int[] {0}, new Lights("110100000").lightsOut());
    }

    @Test
    public void unsolvableBoardGetsTheClosestResult()
    {
        // No presses of a 4x4 board put out two lights side by side in its corner, but one can stay
        assertEquals(1, solveAndCount("1100000000000000", 1));
    }
}
