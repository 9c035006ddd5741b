/*
 * Plays level 1 from the list. Pressing the level's solution wins, records it and lights it in the
 * list. A wrong move can be reset, and a spent move budget loses while Retry deals the same board.
 * The last level, once won, starts nothing more. A level already solved offers its solution,
 * played out to a dark board, and a tap on the overlay then deals a new board.
 */
package com.valnebex.lightsout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/**
 * A level played from the level list, its win, loss and reset, and the solution of a solved level.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest
{
    // Level 1, opened from the level list of the size button's size
    private LightsActivity openLevelOne(int sizeButton)
    {
        // Both flags off, so a size button leads to the level list.
        LevelActivity list = Game.next(Game.choose(false, false, sizeButton), LevelActivity.class);
        Game.tap(list.findViewById(1));
        return Game.next(list, LightsActivity.class);
    }

    /**
     * The moves label is the moves string followed by the count.
     */
    private String moves(LightsActivity game, int n)
    {
        return game.getString(R.string.moves) + n;
    }

    @Test
    public void pressingTheLevelsSolutionWinsAndRecordsIt() throws Exception
    {
        LightsActivity game = openLevelOne(R.id.four);
        // Level 1 of size 4 opens with 2 moves left.
        assertEquals(moves(game, 2), Game.text(game, R.id.movesTextId));

        // The solution is private, so it is read by reflection; each tap gets 300 ms for its
        // animation.
        for(int cell : (int[]) ReflectionHelpers.getField(game, "sol"))
        {
            Game.tap(game.findViewById(cell));
            Game.idle(300);
        }

        assertTrue(Game.lit(game, 4).isEmpty());
        assertEquals(1f, game.findViewById(R.id.containerLayout).getAlpha(), 0f);
        assertEquals(game.getString(R.string.nextLevel), Game.text(game, R.id.bottomPopupButton));
        // The win is written to the levels file.
        assertTrue(Level.levelSolved(game, 4, 1));

        // The top overlay button goes back to the list, which now shows level 1 lit and level 2
        // dark and playable.
        Game.tap(game.findViewById(R.id.topPopupButton));
        LevelActivity list = Game.next(game, LevelActivity.class);
        assertEquals(Game.LIT, Game.colour(list.findViewById(1)));
        assertEquals(Game.DARK, Game.colour(list.findViewById(2)));
    }

    @Test
    public void resetRestoresAndASpentBudgetLosesThenRetryDealsTheSameBoard()
    {
        LightsActivity game = openLevelOne(R.id.three);
        Set<Integer> start = Game.lit(game, 3);
        int[] sol = ReflectionHelpers.getField(game, "sol");
        // A cell outside the level's solution: pressing it never clears the board
        int cell = 0;
        // Steps past the solution's first and last cells: if they were 0 and 1, cell ends as 2.
        while(cell == sol[0] || cell == sol[sol.length - 1])
            cell++;

        Game.tap(game.findViewById(cell));
        Game.idle(300);
        assertNotEquals(start, Game.lit(game, 3));
        // The count goes down: one press leaves 1 of the 2 moves.
        assertEquals(moves(game, 1), Game.text(game, R.id.movesTextId));
        // Reset puts back both the starting board and the full budget of 2.
        Game.tap(game.findViewById(R.id.resetButtonId));
        assertEquals(start, Game.lit(game, 3));
        assertEquals(moves(game, 2), Game.text(game, R.id.movesTextId));

        // Pressing one cell twice flips the same cells back, so the board returns to its start and
        // the budget runs out without a win.
        Game.tap(game.findViewById(cell));
        Game.idle(300);
        Game.tap(game.findViewById(cell));
        Game.idle(300);
        assertEquals(1f, game.findViewById(R.id.containerLayout).getAlpha(), 0f);
        // The loss overlay offers Retry.
        assertEquals(game.getString(R.string.retry), Game.text(game, R.id.bottomPopupButton));

        // Retry hides the overlay and deals the same starting board with the budget restored.
        Game.tap(game.findViewById(R.id.bottomPopupButton));
        assertEquals(0f, game.findViewById(R.id.containerLayout).getAlpha(), 0f);
        assertEquals(start, Game.lit(game, 3));
        assertEquals(moves(game, 2), Game.text(game, R.id.movesTextId));

        Game.tap(game.findViewById(R.id.backButtonId));
        Game.next(game, LevelActivity.class);
    }

    @Test
    public void theLastLevelWonAfterARetryOffersNoNextLevel() throws Exception
    {
        // Solving levels 1 to 9 of size 6 unlocks level 10.
        for(int level = 1; level <= 9; level++)
            Level.updateLevelFile(RuntimeEnvironment.getApplication(), 6, level, 1);
        LevelActivity list = Game.next(Game.choose(false, false, R.id.six), LevelActivity.class);
        Game.tap(list.findViewById(10));
        LightsActivity game = Game.next(list, LightsActivity.class);
        int[] sol = ReflectionHelpers.getField(game, "sol");

        // Twelve presses of one cell, the level's budget, leave the starting board and lose
        for(int i = 0; i < 12; i++)
        {
            Game.tap(game.findViewById(0));
            Game.idle(300);
        }
        // Retry after the loss, then the solution wins on the starting board.
        Game.tap(game.findViewById(R.id.bottomPopupButton));
        for(int cell : sol)
        {
            Game.tap(game.findViewById(cell));
            Game.idle(300);
        }
        assertTrue(Level.levelSolved(game, 6, 10));

        // After the last level the bottom button starts no activity.
        Game.tap(game.findViewById(R.id.bottomPopupButton));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void solutionOfASolvedLevelPlaysToDarkThenTheOverlayDealsAFreshBoard() throws Exception
    {
        // With level 1 of size 3 already solved, the back button reads Solution.
        Level.updateLevelFile(RuntimeEnvironment.getApplication(), 3, 1, 1);
        LightsActivity game = openLevelOne(R.id.three);
        assertEquals(game.getString(R.string.solution), Game.text(game, R.id.backButtonId));
        int[] sol = ReflectionHelpers.getField(game, "sol");

        Game.tap(game.findViewById(R.id.backButtonId));
        // Allows one second per solution press plus 1100 ms; a two-press solution gets 3100 ms.
        Game.idle(sol.length * 1000 + 1100);
        assertTrue(Game.lit(game, 3).isEmpty());
        // The replay overlay appears once the solution has run.
        assertNotNull(game.findViewById(R.id.replayLayoutId));

        // A tap removes the overlay and deals a board with lights on and 2 moves left.
        Game.tap(game.findViewById(R.id.replayLayoutId));
        assertNull(game.findViewById(R.id.replayLayoutId));
        assertFalse(Game.lit(game, 3).isEmpty());
        assertEquals(moves(game, 2), Game.text(game, R.id.movesTextId));
    }
}
