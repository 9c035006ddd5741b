package com.valnebex.lightsout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 1 to 3: the launcher, the settings flags and the size choice.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void playAndSettingsOpenTheirScreens()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.play).performClick();
        assertEquals(ChoiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertNotNull(screen.findPreference("custom_grid"));
        assertNotNull(screen.findPreference("random_grid"));
    }

    private Intent choose(boolean custom, boolean random, int button)
    {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(choice).edit()
                .putBoolean("custom_grid", custom).putBoolean("random_grid", random).commit();
        choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.findViewById(button).performClick();
        return shadowOf(choice).getNextStartedActivity();
    }

    @Test
    public void flagsPickTheScreenAndTheSizeGoesAlong()
    {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        // Both flags are off by default
        assertFalse(PreferenceManager.getDefaultSharedPreferences(choice).getBoolean("custom_grid", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(choice).getBoolean("random_grid", true));

        Class<?>[] screens = {LevelActivity.class, LightsActivity.class, SetActivity.class};
        boolean[][] flags = {{false, false}, {false, true}, {true, false}};
        int[] buttons = {R.id.three, R.id.four, R.id.six};
        int[] sizes = {3, 4, 6};
        for(int i = 0; i < 3; i++)
        {
            Intent intent = choose(flags[i][0], flags[i][1], buttons[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(sizes[i], intent.getIntExtra(ChoiceActivity.EXTRA_SIZE, 0));
        }
    }

    @Test
    public void backFromChoiceReturnsToTheLauncher()
    {
        Activity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
    }
}
