/*
 * Sets the custom flag, chooses size 4 and checks that Start does nothing while the board is
 * empty. It then lights a board that one press can clear and plays it. The win overlay must offer
 * Replay, and Replay must deal the same lit cells again.
 */
package com.valnebex.lightsout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/**
 * A board the player lights in SetActivity, then plays in LightsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomBoardTest
{
    @Test
    public void theLitCellsArePlayedAndReplayShowsThemAgain() throws Exception
    {
        // Custom on, random off: the size choice goes to SetActivity instead of the level list.
        SetActivity set = Game.next(Game.choose(true, false, R.id.four), SetActivity.class);

        Game.tap(set.findViewById(R.id.startButton));
        // Nothing starts, and only the toast answers.
        assertNull(shadowOf(set).getNextStartedActivity());
        assertEquals(set.getString(R.string.noCells), ShadowToast.getTextOfLatestToast());

        // The board that a press of cell 5 clears; cell 15 is lit and put out again
        for(int cell : new int[] {1, 15, 4, 5, 6, 15, 9})
            Game.tap(set.findViewById(cell));
        // Cell 15 was tapped twice, so it is out of the list and five cells reach the game.
        Game.tap(set.findViewById(R.id.startButton));
        LightsActivity game = Game.next(set, LightsActivity.class);
        Set<Integer> chosen = Set.of(1, 4, 5, 6, 9);
        assertEquals(chosen, Game.lit(game, 4));
        // The solver runs in the background, so the test waits until the back button reads
        // Solution before pressing.
        Game.waitForText((TextView) game.findViewById(R.id.backButtonId), game.getString(R.string.solution));

        // On a 4x4 board cell 5 is row 1, column 1, and its press flips cells 1, 4, 5, 6 and 9,
        // which are exactly the lit ones.
        Game.tap(game.findViewById(5));
        Game.idle(300);
        // Full alpha on the container shows that the overlay is up after the 300 ms of animation.
        assertEquals(1f, game.findViewById(R.id.containerLayout).getAlpha(), 0f);
        assertEquals(game.getString(R.string.replay), Game.text(game, R.id.bottomPopupButton));

        // Replay hides the overlay again and restores the cells that SetActivity sent.
        Game.tap(game.findViewById(R.id.bottomPopupButton));
        assertEquals(0f, game.findViewById(R.id.containerLayout).getAlpha(), 0f);
        assertEquals(chosen, Game.lit(game, 4));
    }
}
