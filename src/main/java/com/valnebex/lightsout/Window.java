package com.valnebex.lightsout;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Heights in pixels of the bars above an activity's content, so that screens can size themselves
 * to the space left.
 */
public class Window
{
    private Activity activity;

    public Window(Activity activity)
    {
        this.activity = activity;
    }

    // Height of the theme's action bar, 0 when the theme has none
    public int getActionBarHeight()
    {
        TypedValue tv = new TypedValue();

        if(activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());

        return 0;
    }

    // Height of the system status bar, 0 when the system names none
    public int getStatusBarHeight()
    {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");

        if(id > 0)
            return res.getDimensionPixelSize(id);

        return 0;
    }
}
