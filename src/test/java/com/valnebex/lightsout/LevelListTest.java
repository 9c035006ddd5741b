/*
 * Marks levels 1 and 2 of size 4 as solved and opens that size's list. Each level's light must
 * show its state: solved lit, the next one dark and playable, later ones red. Each level's number
 * label must sit beside its light. Locked levels must start nothing, level 3 must start one game
 * with size 4 and level 3, and back must return to ChoiceActivity.
 */
package com.valnebex.lightsout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The level list of one size shows the progress kept in the levels file.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelListTest
{
    @Test
    public void solvedLevelsLitNextPlayableLaterLocked() throws Exception
    {
        // Writing straight to the levels file sets up the progress without playing.
        Level.updateLevelFile(RuntimeEnvironment.getApplication(), 4, 1, 1);
        Level.updateLevelFile(RuntimeEnvironment.getApplication(), 4, 2, 1);
        LevelActivity list = Game.next(Game.choose(false, false, R.id.four), LevelActivity.class);

        // Index level - 1 holds the expected colour of that level's light.
        int[] colours = {Game.LIT, Game.LIT, Game.DARK, Game.RED, Game.RED, Game.RED, Game.RED, Game.RED, Game.RED, Game.RED};
        // The rows are the first child of the main layout.
        LinearLayout rows = (LinearLayout) ((RelativeLayout) list.findViewById(R.id.mainLayout)).getChildAt(0);
        for(int level = 1; level <= 10; level++)
        {
            assertEquals("level " + level, colours[level - 1], Game.colour(list.findViewById(level)));
            // Each row holds label, light, label, light
            LinearLayout row = (LinearLayout) rows.getChildAt((level - 1) / 2);
            // An odd level's label is child 0 and an even level's is child 2, with its light
            // between the two labels.
            TextView label = (TextView) row.getChildAt(level % 2 == 1 ? 0 : 2);
            assertEquals(String.valueOf(level), label.getText().toString());
        }

        // Taps on locked levels 4 to 10 must start no activity.
        for(int level = 4; level <= 10; level++)
        {
            Game.tap(list.findViewById(level));
            assertNull(shadowOf(list).getNextStartedActivity());
        }

        // One tap opens one game
        Game.tap(list.findViewById(3));
        Intent game = shadowOf(list).getNextStartedActivity();
        assertEquals(LightsActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(4, game.getIntExtra(LightsActivity.EXTRA_SIZE, 0));
        assertEquals(3, game.getIntExtra(LightsActivity.EXTRA_LEVEL, 0));
        // A second read finding nothing shows that the tap started exactly one activity.
        assertNull(shadowOf(list).getNextStartedActivity());

        list.onBackPressed();
        Game.next(list, ChoiceActivity.class);
    }
}
