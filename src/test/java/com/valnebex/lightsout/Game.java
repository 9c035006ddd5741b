package com.valnebex.lightsout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/**
 * Plays the app as a player would: taps on the screen, the clock running on, the next screen
 * opened from the intent that started it.
 */
final class Game
{
    static final int LIT = 0xFFFFD600, DARK = 0xFF424242, RED = 0xFFD32F2F;

    private Game()
    {
    }

    // The screen that the activity started last, opened
    static <T extends Activity> T next(Activity from, Class<T> screen)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if(intent == null || !intent.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError(screen.getSimpleName() + " was not started: " + intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // ChoiceActivity with the two settings flags, after a tap on a size button
    static ChoiceActivity choose(boolean custom, boolean random, int sizeButton)
    {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("custom_grid", custom).putBoolean("random_grid", random).commit();
        ChoiceActivity choice = Robolectric.setupActivity(ChoiceActivity.class);
        choice.findViewById(sizeButton).performClick();
        return choice;
    }

    // A tap at the middle of the view, dispatched from the window as the screen would
    static void tap(View v)
    {
        idle(0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    // The clock runs on in small steps, so that timers and animations see each moment
    static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idle();
        for(long t = 0; t < millis; t += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    // Lets the main looper run until the text shows, as the background solver ends
    static void waitForText(TextView v, String text) throws InterruptedException
    {
        for(int i = 0; i < 3000 && !text.contentEquals(v.getText()); i++)
        {
            Thread.sleep(10);
            idle(0);
        }
    }

    // Colour at the middle of the view's background picture
    static int colour(View v)
    {
        Bitmap b = ((BitmapDrawable) v.getBackground()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static Set<Integer> lit(Activity game, int size)
    {
        Set<Integer> cells = new TreeSet<>();
        for(int i = 0; i < size * size; i++)
            if(colour(game.findViewById(i)) == LIT)
                cells.add(i);
        return cells;
    }

    static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Presses cell i of an n x n board of 0s and 1s
    static void press(int n, int[] grid, int i)
    {
        int r = i / n, c = i % n;
        int[][] around = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for(int[] d : around)
            if(r + d[0] >= 0 && r + d[0] < n && c + d[1] >= 0 && c + d[1] < n)
                grid[(r + d[0]) * n + c + d[1]] ^= 1;
    }
}
