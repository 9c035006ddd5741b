/*
 * Reads two grid-mode flags from the default shared preferences when the screen is created, then
 * on a size-button click opens SetActivity, LightsActivity or LevelActivity and passes the chosen
 * grid size as an extra. The flags are static fields, so onClick uses whatever the latest onCreate
 * stored.
 */
package com.valnebex.lightsout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

public class ChoiceActivity extends ActionBarActivity implements View.OnClickListener
{
    /**
     * Receivers read the size under this key. LevelActivity tries it first and falls back to its
     * own EXTRA_SIZE key.
     */
    public static final String EXTRA_SIZE = "com.example.scott.SIZE";
    /**
     * Both flags are reloaded on every onCreate, and only onClick reads them.
     */
    public static boolean custom;
    public static boolean random;

    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_choice);

        // With readAgain true, the XML defaults are applied to keys that have no value yet and
        // existing values are kept. So on a first run getBoolean returns the XML default, not the
        // false fallback.
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, true);
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        ed.commit();

        if(sp.getBoolean("custom_grid", false))
            custom = true;
        else
            custom = false;

        if(sp.getBoolean("random_grid", false))
            random = true;
        else
            random = false;
    }

    public void onClick(View v)
    {
        Intent intent = null;

        // Picks the next screen from the two settings flags: custom only opens SetActivity, random
        // only opens LightsActivity, and neither or both open LevelActivity.
        if(custom && !random)
            intent = new Intent(this, SetActivity.class);
        else if(!custom && random)
            intent = new Intent(this, LightsActivity.class);
        else
        {
            intent = new Intent(this, LevelActivity.class);
        }

        int size = 0;
        // Maps the button id to an edge length. Any other id falls back to 3, so size is always
        // between 3 and 6.
        switch (v.getId())
        {
            case R.id.three:
                size = 3;
                break;
            case R.id.four:
                size = 4;
                break;
            case R.id.five:
                size = 5;
                break;
            case R.id.six:
                size = 6;
                break;
            default:
                size = 3;
                break;
        }

        intent.putExtra(EXTRA_SIZE, size);
        startActivity(intent);
    }

    // Move to MainActivity with FLAG to prevent going to other screens
    @Override
    public void onBackPressed()
    {
        // CLEAR_TOP finishes any activities above an existing MainActivity instead of stacking a
        // new one on them. super.onBackPressed is not called.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
