package com.valnebex.lightsout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Job 8: a board the player lights in SetActivity, then plays in LightsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomBoardTest
{
    @Test
    public void tappedCellsGoToTheGameAndAnEmptyBoardDoesNotStart()
    {
        Intent choice = new Intent().putExtra(ChoiceActivity.EXTRA_SIZE, 4);
        SetActivity set = Robolectric.buildActivity(SetActivity.class, choice).setup().get();

        set.findViewById(R.id.startButton).performClick();
        assertNull(shadowOf(set).getNextStartedActivity());
        assertEquals(set.getString(R.string.noCells), ShadowToast.getTextOfLatestToast());

        for(int cell : new int[] {15, 5, 0, 5})
            set.findViewById(cell).performClick();
        set.findViewById(R.id.startButton).performClick();

        Intent game = shadowOf(set).getNextStartedActivity();
        assertEquals(LightsActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(4, game.getIntExtra("com.example.scott.SIZE", 0));
        assertEquals(Arrays.asList(15, 0), game.getIntegerArrayListExtra("com.example.scott.CELLS"));
    }
}
