/*
 * Opens a random 4x4 board and checks that its back button reads Solving until the background
 * solver ends. Then a press raises the move count, and the solution played out leaves a lights-on
 * count that matches the lit cells. A board cleared by hand must be followed, through Replay, by a
 * new board of the same size.
 */
package com.valnebex.lightsout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A random board, solved in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class RandomBoardTest
{
    // A random 4x4 board that says Solving… until its solver has ended
    private LightsActivity solvedBoard() throws Exception
    {
        // The intent is caught rather than opened with Game.next, so the activity can be stepped
        // through its lifecycle by hand.
        Intent intent = shadowOf(Game.choose(false, true, R.id.four)).getNextStartedActivity();
        // Only create has run, so the label can be read before the solver has had a chance to
        // finish.
        ActivityController<LightsActivity> controller = Robolectric.buildActivity(LightsActivity.class, intent).create();
        LightsActivity game = controller.get();
        TextView button = (TextView) game.findViewById(R.id.backButtonId);
        assertEquals(game.getString(R.string.solving), button.getText().toString());

        // The rest of the lifecycle runs before the wait for Solution.
        controller.start().postCreate(null).resume().visible();
        Game.waitForText(button, game.getString(R.string.solution));
        assertEquals(game.getString(R.string.solution), button.getText().toString());
        return game;
    }

    @Test
    public void movesCountUpAndTheSolutionLeavesTheLightsShown() throws Exception
    {
        LightsActivity game = solvedBoard();
        Game.tap(game.findViewById(0));
        Game.idle(300);
        // On a random board the count goes up from 0, unlike a level's budget.
        assertEquals(game.getString(R.string.moves) + 1, Game.text(game, R.id.movesTextId));

        Game.tap(game.findViewById(R.id.backButtonId));
        // One second per solution press plus 1100 ms.
        Game.idle(((int[]) ReflectionHelpers.getField(game, "sol")).length * 1000 + 1100);
        // The reset button now shows lights on, and the count must equal the lit cells still
        // showing.
        assertEquals(game.getString(R.string.lightsOn) + Game.lit(game, 4).size(), Game.text(game, R.id.resetButtonId));
        assertNotNull(game.findViewById(R.id.replayLayoutId));

        // Back from a random board returns to ChoiceActivity.
        game.onBackPressed();
        Game.next(game, ChoiceActivity.class);
    }

    @Test
    public void aBoardClearedByHandIsFollowedByOneOfTheSameSize() throws Exception
    {
        // Most 4x4 boards can't be cleared: deal until the solver clears one
        LightsActivity game = solvedBoard();
        // Deals up to 300 boards and stops at the first whose solver leaves zero lights on; if
        // none comes, the assertion below fails.
        for(int i = 0; i < 300 && ((Lights) ReflectionHelpers.getField(game, "lights")).lightsOn != 0; i++)
            game = solvedBoard();

        for(int cell : (int[]) ReflectionHelpers.getField(game, "sol"))
        {
            Game.tap(game.findViewById(cell));
            Game.idle(300);
        }
        assertEquals(game.getString(R.string.replay), Game.text(game, R.id.bottomPopupButton));

        // Replay starts a new LightsActivity. Cell 15 exists and cell 16 does not, so the new
        // board is 4x4.
        Game.tap(game.findViewById(R.id.bottomPopupButton));
        LightsActivity replay = Game.next(game, LightsActivity.class);
        assertNotNull(replay.findViewById(15));
        assertNull(replay.findViewById(16));
    }
}
