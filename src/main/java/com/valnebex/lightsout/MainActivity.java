/*
 * Shows the launcher layout and routes its button taps. The Settings button opens
 * SettingsActivity, and any other view that calls onClick opens ChoiceActivity.
 */
package com.valnebex.lightsout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * The launcher: Play opens the size choice, Settings opens the settings screen.
 */
public class MainActivity extends ActionBarActivity
{
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_main);
    }

    public void onClick(View v)
    {
        // Only the settings id is tested, so a tap on Play, or on any other view routed here,
        // falls through to the size choice.
        if(v.getId() == R.id.settings)
            startActivity(new Intent(this, SettingsActivity.class));
        else
            startActivity(new Intent(this, ChoiceActivity.class));
    }
}
