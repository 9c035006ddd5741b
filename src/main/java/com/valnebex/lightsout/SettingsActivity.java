package com.valnebex.lightsout;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the custom_grid and random_grid flags that ChoiceActivity reads.
 */
public class SettingsActivity extends PreferenceActivity
{
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        addPreferencesFromResource(R.xml.pref_general);
    }
}
