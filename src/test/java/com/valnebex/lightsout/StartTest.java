/*
 * Checks that the launcher's Play and Settings buttons open their screens and that back from the
 * size choice returns to the launcher. The settings must show both flags, stored as false. Each
 * pair of flags must send the chosen size to its screen: the level list, a random board or the
 * custom board, with both flags on also giving the level list.
 */
package com.valnebex.lightsout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher, the settings flags and the size choice.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void playAndSettingsOpenTheirScreens()
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        Game.tap(main.findViewById(R.id.play));
        ChoiceActivity choice = Game.next(main, ChoiceActivity.class);
        // Back from the size choice starts MainActivity again.
        choice.onBackPressed();
        Game.next(choice, MainActivity.class);

        // The first MainActivity is still used, since Game.next only opened a new one.
        Game.tap(main.findViewById(R.id.settings));
        SettingsActivity settings = Game.next(main, SettingsActivity.class);
        assertNotNull(settings.findPreference("custom_grid"));
        assertNotNull(settings.findPreference("random_grid"));
        // Both flags are off until the player sets them
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("custom_grid", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("random_grid", true));
    }

    @Test
    public void flagsPickTheScreenAndTheSizeGoesAlong()
    {
        // Row i pairs a custom and random flag pair with the screen and size it must lead to:
        // neither flag gives the level list, random alone a random board, custom alone the custom
        // board.
        Class<?>[] screens = {LevelActivity.class, LightsActivity.class, SetActivity.class};
        boolean[][] flags = {{false, false}, {false, true}, {true, false}};
        int[] buttons = {R.id.three, R.id.five, R.id.six};
        int[] sizes = {3, 5, 6};
        for(int i = 0; i < 3; i++)
        {
            // Only the intent is checked, for its target class and size extra.
            Intent intent = shadowOf(Game.choose(flags[i][0], flags[i][1], buttons[i])).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(sizes[i], intent.getIntExtra(ChoiceActivity.EXTRA_SIZE, 0));
        }

        // Both flags on plays the levels too
        LevelActivity list = Game.next(Game.choose(true, true, R.id.four), LevelActivity.class);
        Game.tap(list.findViewById(1));
        // Cell 15 exists, so level 1 was dealt on a 4x4 board.
        assertNotNull(Game.next(list, LightsActivity.class).findViewById(15));
    }
}
