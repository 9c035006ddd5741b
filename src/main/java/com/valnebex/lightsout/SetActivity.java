/*
 * Builds a size x size grid of tappable lights and keeps a list of the lit ones. Each cell is a
 * TextView whose id is its index, and its background shows whether it is lit. Tapping a cell swaps
 * its drawable and adds its id to the list or takes it out. The start button passes the size and
 * the list to LightsActivity, but only when at least one cell is lit.
 */
package com.valnebex.lightsout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Custom board: the player lights cells on an empty board, and Start opens LightsActivity with
 * the size and the lit cells (numbered row by row from 0).
 */
public class SetActivity extends ActionBarActivity implements View.OnClickListener
{
    /**
     * Intent key under which the lit cell ids travel to LightsActivity, as an ArrayList of
     * Integer.
     */
    public static final String EXTRA_CELLS = "com.example.scott.CELLS";
    /**
     * Each drawable is made once and shared by every cell, so onClick can tell a lit cell by
     * comparing object identity.
     */
    private Drawable onDrawable, offDrawable;
    /**
     * Ids of the lit cells, in the order they were lit; a cell lit twice is added only once,
     * because the second tap removes it.
     */
    private ArrayList<Integer> cells;
    private int size;

    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_set);

        // With no size in the intent the board is 3x3.
        size = getIntent().getIntExtra(ChoiceActivity.EXTRA_SIZE, 3);
        cells = new ArrayList<Integer>();

        // Lights are sized as on LightsActivity's board
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Worked example for a 1080-pixel-wide screen: padding is 1080/21 = 51 pixels, and on a
        // 4x4 board each light is (1080 - 102)/4 = 244 pixels square, with integer division
        // throughout.
        int padding = metrics.widthPixels/21;
        int scaling = (metrics.widthPixels - padding * 2)/size;
        onDrawable = scaledDrawable(R.drawable.light_on, scaling);
        offDrawable = scaledDrawable(R.drawable.light_off, scaling);

        LinearLayout layout = (LinearLayout) findViewById(R.id.setLayout);
        for(int r = 0; r < size; r++)
        {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);

            for(int c = 0; c < size; c++)
            {
                TextView t = new TextView(this);
                // The cell at row r, column c gets id r * size + c, so on a 4x4 board row 1,
                // column 2 is cell 6.
                t.setId(r * size + c);
                t.setBackground(offDrawable);
                t.setOnClickListener(this);
                row.addView(t);
            }
            // Rows go above the start button
            layout.addView(row, r);
        }
    }

    /**
     * Decodes the resource at full size, then returns a square copy scaling pixels on a side,
     * filtered so the light stays smooth.
     */
    private Drawable scaledDrawable(int id, int scaling)
    {
        Bitmap b = BitmapFactory.decodeResource(getResources(), id);
        return new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, scaling, scaling, true));
    }

    public void onClick(View v)
    {
        int id = v.getId();

        // The start button shares this listener, so it is checked first; any other view reaching
        // onClick is treated as a cell.
        if(id == R.id.startButton)
        {
            // An empty board can't be played: LightsActivity would search for a lit one forever
            if(cells.isEmpty())
            {
                Toast.makeText(this, R.string.noCells, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(this, LightsActivity.class);
            intent.putExtra(ChoiceActivity.EXTRA_SIZE, size);
            intent.putIntegerArrayListExtra(EXTRA_CELLS, cells);
            startActivity(intent);
        }
        else if(v.getBackground() == onDrawable)
        {
            v.setBackground(offDrawable);
            // Boxing the id makes remove drop that value; passing the plain int would remove the
            // element at that index.
            cells.remove(Integer.valueOf(id));
        }
        else
        {
            v.setBackground(onDrawable);
            cells.add(id);
        }
    }
}
