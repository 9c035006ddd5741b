/*
 * Builds the level-select screen for one grid size: five rows, each with two numbered labels and a
 * light image, for levels 1–10. Each light's image and availability come from Level.levelSolved.
 * Solved levels show light_on, the first unsolved level shows light_off, and every later level
 * shows red_light. Only the first two kinds get the touch listener. Touching an available light
 * starts LightsActivity with that light's level and the size. Back returns to ChoiceActivity.
 */
package com.valnebex.lightsout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

public class LevelActivity extends ActionBarActivity implements View.OnTouchListener
{
    /**
     * LightsActivity receives size and level under these keys. This activity also reads EXTRA_SIZE
     * as its fallback size key.
     */
    public static final String EXTRA_SIZE = "com.valnebex.LightsOut.SIZE";
    public static final String EXTRA_LEVEL = "com.valnebex.LightsOut.LEVEL";
    private int size, winWidth, winHeight, levelWidth, levelHeight;

    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_level);

        Intent intent = getIntent();
        size = intent.getIntExtra(ChoiceActivity.EXTRA_SIZE, 0);

        // Zero means no size arrived under ChoiceActivity's key, so the size falls back to this
        // class's key, defaulting to 3.
        if(size == 0)
            size = intent.getIntExtra(EXTRA_SIZE, 3);

        LinearLayout vLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vLayout.setOrientation(LinearLayout.VERTICAL);

        // Get display size
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Calc available window height and width subtracting abr and sbr heights
        Window w = new Window(this);
        // The width uses the full display width. The height subtracts both bars, so the margin and
        // size fractions below scale to the usable area.
        winWidth = metrics.widthPixels;
        winHeight = metrics.heightPixels - w.getActionBarHeight() - w.getStatusBarHeight();

        // Margins proportional to height/width
        lp.topMargin = winHeight*173/1132;
        // Multiplying before dividing keeps precision in integer arithmetic. For example, winWidth
        // 1080 gives 22680/837 = 27 pixels.
        lp.leftMargin = winWidth*21/837;
        vLayout.setLayoutParams(lp);

        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Labels are w1×h1 and lights are square at h1×h1. For example, winHeight 1132 gives h1 =
        // 180.
        int w1 = winWidth*91/837;
        int h1 = winHeight*180/1132;
        int w2 = h1;
        int h2 = h1;

        // Becomes true at the first unsolved level and stays true across the remaining rows, so
        // every later level is locked.
        boolean f = false;
        // Each iteration of the loop builds one row: label p+1, light p+1, label p+2, light p+2.
        for(int i = 0; i < 5; i++)
        {
            LinearLayout hLayout = new LinearLayout(this);
            hLayout.setLayoutParams(l);
            hLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Create 2 text views with text
            Bitmap bi = BitmapFactory.decodeResource(getResources(), R.drawable.blank_square);
            // Both labels in the row share the same scaled drawable d.
            Bitmap scaledBi = Bitmap.createScaledBitmap(bi, w1, h1, true);
            Drawable d = new BitmapDrawable(getResources(), scaledBi);
            // Labels, level numbers and view ids are p+1 and p+2 (1 to 10).
            int p = 2*i;

            // Level font
            Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.levelFont));


            TextView t1 = new TextView(this);
            t1.setBackground(d);
            t1.setTextColor(getResources().getColor(R.color.white));
            t1.setTextSize(55);
            t1.setTypeface(font);
            t1.setText(String.valueOf(p + 1));
            t1.setGravity(Gravity.CENTER);

            // Give margins to second textview to make space between
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The left margin on the second label spaces the two label–light pairs apart.
            lp1.leftMargin = winWidth*180/837;

            TextView t2 = new TextView(this);
            t2.setBackground(d);
            t2.setTextColor(getResources().getColor(R.color.white));
            t2.setTextSize(55);
            t2.setTypeface(font);
            t2.setText(String.valueOf(p + 2));
            t2.setGravity(Gravity.CENTER);
            t2.setLayoutParams(lp1);

            // If levelSolved throws, d1 stays null and b1 stays false, so i1 has no image and
            // cannot be touched.
            Drawable d1 = null;
            ImageView i1;
            boolean b1 = false;
            try
            {
                // First level of each difficulty is available, beyond that must complete the previous one
                Bitmap bitmap;
                // Example: if levels 1 and 2 are solved and level 3 is not, lights 1–2 are on,
                // light 3 is off but touchable, and lights 4–10 are red and untouchable.
                if(!f)
                {
                    if(Level.levelSolved(this, size, p+ 1))
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.light_on);
                    else
                    {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.light_off);
                        f = true; // First switch that is not solved is found
                    }
                    // Set for solved levels and for the first unsolved level, so replaying and the
                    // next level are both allowed.
                    b1 = true;
                }
                else
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_light);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w2, h2, true);
                d1 = new BitmapDrawable(getResources(), scaledBitmap);
            }
            catch (IOException ioe)
            {
                System.err.println(ioe.getMessage());
            }

            i1 = new ImageView(this);
            i1.setBackground(d1);

            // If level is available
            if(b1)
            {
                i1.setClickable(true);
                i1.setOnTouchListener(this);
            }

            ImageView i2;
            // d2 starts as d1, so if levelSolved throws, i2 shows the first light's image while b2
            // stays false.
            Drawable d2 = d1;
            boolean b2 = false;
            try
            {
                // First level of each difficulty is available, beyond that must complete the previous one
                Bitmap bitmap;
                if(!f)
                {
                    if(Level.levelSolved(this, size, p + 2))
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.light_on);
                    else
                    {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.light_off);
                        f = true; // First switch that is not solved is found
                    }
                    b2 = true;
                }
                else
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_light);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w2, h2, true);
                d2 = new BitmapDrawable(getResources(), scaledBitmap);
            }
            catch (IOException ioe)
            {
                System.err.println(ioe.getMessage());
            }

            i2 = new ImageView(this);
            i2.setBackground(d2);

            if(b2)
            {
                i2.setClickable(true);
                i2.setOnTouchListener(this);
            }

            // Ids hold the level numbers
            i1.setId(p+1);
            // onTouch reads these ids, 1 to 10, as the level number.
            i2.setId(p+2);

            hLayout.addView(t1);
            hLayout.addView(i1);
            hLayout.addView(t2);
            hLayout.addView(i2);
            vLayout.addView(hLayout);
        }

        // vLayout is added to mainLayout with the margins computed above.
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
        layout.addView(vLayout);
    }

    public boolean onTouch(View v, MotionEvent me)
    {
        // Move to LightsActivity with level and size
        int level = v.getId();

        // Called for every motion event on an available light. Only the end of a tap starts
        // LightsActivity, and returning true consumes the event.
        if(me.getActionMasked() != MotionEvent.ACTION_UP)
            return true;

        // Passes both extras under this class's keys rather than ChoiceActivity's.
        Intent intent = new Intent(this, LightsActivity.class);
        intent.putExtra(EXTRA_LEVEL, level);
        intent.putExtra(EXTRA_SIZE, size);
        startActivity(intent);

        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Clears activities above an existing ChoiceActivity. super.onBackPressed is not called.
        Intent intent = new Intent(this, ChoiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
