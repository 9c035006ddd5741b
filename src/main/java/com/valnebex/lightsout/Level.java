/*
 * Builds random Lights Out boards and stores each level's solved status in a private text file.
 * GenerateGrid draws distinct random cells, records them in sol, and presses each through
 * lightsOn. lightsOn toggles a cell and its orthogonal neighbours on a row-major n×n list. Because
 * each press is its own inverse and presses commute, pressing the sol cells again clears the
 * board. updateLevelFile and levelSolved share the "levels" file format: space-terminated
 * "size.level.status" records for sizes 3–6 and levels 1–10, written in that order.
 */
package com.valnebex.lightsout;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class Level
{
    private int n;
    /**
     * Cell indices pressed to build the last generated grid, in pick order. Null until
     * GenerateGrid runs.
     */
    public int[] sol;
	
	public Level(int n)
	{
		this.n = n;
	}

    // Turns lights on for given index and those around it mapped to a 2D matrix
    private ArrayList<Integer> lightsOn(ArrayList<Integer> gridList, int i)
    {
        // Works on a copy and returns a new list, so the caller's list is left unchanged. The list
        // size must be a perfect square; n is its integer square root.
        Integer[] g = gridList.toArray(new Integer[gridList.size()]);
        int n = (int)(Math.sqrt(gridList.size()));

        if(g[i] == 1)
            g[i] = 0;
        else
            g[i] = 1;

        // Left edge (Down, R, Up)
        if(i % n == 0)
        {
            // Example for n=3, i=3 (left column, middle row): toggles 6 below, 4 to the right and
            // 0 above, but not 2, which is the end of the previous row.
            int[] indexes = {i+n, i+1, (i-n)};
            // Convert 1 to 0 and 0 to 1
            for(int index : indexes)
            {
                // Drops neighbours above the top row or below the bottom row. For example, i=0 has
                // i-n=-3, which is skipped.
                if(0 <= index && index < n*n)
                {
                    if(g[index] == 0)
                        g[index] = 1;
                    else
                        g[index] = 0;
                }
            }
        }
        // Right edge (eg. Up,L,D)
        else if((i - (n - 1)) % n == 0)
        {
            // Example for n=3, i=5: (5-2)%3 == 0, so it toggles 8 below, 4 to the left and 2
            // above, but not 6, which starts the next row.
            int[] indexes = {i+n, (i-1), (i-n)};
            // Convert 1 to 0 and 0 to 1
            for(int index : indexes)
            {
                if(0 <= index && index < n*n)
                {
                    if(g[index] == 0)
                        g[index] = 1;
                    else
                        g[index] = 0;
                }
            }
        }
        // Not on edge
        else
        {
            // Example for n=3, i=4 (centre): toggles 7, 5, 1 and 3 as well as 4 itself.
            int[] indexes = {i+n, i+1, (i-n), (i-1)};
            // Convert 1 to 0 and 0 to 1
            for(int index : indexes)
            {
                if(0 <= index && index < n*n)
                {
                    if(g[index] == 0)
                        g[index] = 1;
                    else
                        g[index] = 0;
                }
            }
        }

        // Convert to ArrayList
        return new ArrayList<Integer>(Arrays.asList(g));
    }

    // Generates grid with random lights-on cells using lightsOn()
    public ArrayList<Integer> GenerateGrid(int n, int l)
    {
        // l is the number of random draws, not the number of lit cells. Duplicate draws are
        // discarded, so fewer than l cells may be pressed. l=0 gives an all-zero grid and an empty
        // sol.
        ArrayList<Integer> gridList = new ArrayList<>();
        ArrayList<Integer> cells = new ArrayList<>();
        Random rand = new Random();
        int r;

        // Initialize grid with all zeros
        for(int i = 0; i < n*n; i++)
            gridList.add(0);

        // Get random cells to turn on (essentially doing move before game begins)
        for(int i = 0; i < l; i++)
        {
            r = rand.nextInt(n*n);

            // Keeps each cell at most once, since pressing the same cell twice would cancel out.
            if(!cells.contains(r))
                cells.add(r);
        }

        // To get solution (what to press to turn off all lights)
        sol = new int[cells.size()];
        // Copies the picked cells into sol in the same order they will be pressed below.
        int s = 0;
        for(Integer index : cells)
        {
            sol[s] = index; // int index
            s++;
        }

        // Turn lights on and overlapping lights off using lightsOn()
        for(Integer index : cells)
            gridList = lightsOn(gridList, index);

        // The grid holds 1 for lit and 0 for unlit, indexed row-major with n*n entries.
        return gridList;
    }

    /**
     * Sets the status of record (size, i) to stat, writing every record again. Matching compares
     * strings, so a size outside 3–6 or a level outside 1–10 changes no record.
     */
    public static void updateLevelFile(Context context, int size, int i, int stat) throws IOException
    {
        String filename = "levels";
        String s = String.valueOf(size), l = String.valueOf(i), status = String.valueOf(stat);
        String s1 = "", s2 = "", sR = "0";
        FileOutputStream fos = null;
        FileInputStream fis = null;
        BufferedInputStream bis;
        DataInputStream dis;
        ArrayList<String> results = new ArrayList<>();

        // If file does not exists
        File file = new File(context.getFilesDir(), filename);
        // With no file yet, writes all 40 records as "0" except the matching one. For example,
        // size 4, level 2, stat 1 writes "4.2.1 " and "0" everywhere else.
        if(!file.exists())
        {
            try
            {
                fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            }
            catch(FileNotFoundException fnfe)
            {
                System.err.println(fnfe.getMessage());
            }

            try
            {
                // k 0..3 gives sizes 3..6 and r 0..9 gives levels 1..10. This order must match the
                // order in which levelSolved and the reread below walk the file.
                for (int k = 0; k < 4; k++)
                {
                    s1 = String.valueOf(k + 3);

                    for (int r = 0; r < 10; r++) {
                        s2 = String.valueOf(r + 1);
                        sR = "0";

                        fos.write(s1.getBytes()); // size
                        fos.write(".".getBytes()); // delimiter
                        fos.write(s2.getBytes()); // level
                        fos.write(".".getBytes()); // delimiter

                        // If size and level match write status
                        if (s1.equals(s) && s2.equals(l))
                            fos.write(status.getBytes()); // result
                            // Else write 0 (unsolved)
                        else
                            fos.write(sR.getBytes()); // result

                        fos.write(" ".getBytes()); // end line
                    }
                }
                fos.close();
            }
            catch (IOException ioe)
            {
                System.err.println(ioe.getMessage());
            }
        }
        // If file exists
        else
        {
            try
            {
                fis = context.openFileInput(filename);
            }
            catch (IOException ioe)
            {
                System.err.println(ioe.getMessage());
            }

            bis = new BufferedInputStream(fis);
            dis = new DataInputStream(bis);

            // Reads the whole file into memory before it is reopened for writing, because
            // openFileOutput truncates it.
            byte[] b = toByteArray(dis);
            int c = 0;

            // c counts the dots within a record and resets at each space. Every character after
            // the second dot is collected as a status entry. The old statuses only line up with
            // the rewrite loop while each stored status is one character.
            for (int i2 = 0; i2 < b.length; i2++)
            {
                if((char)b[i2] != ' ')
                {
                    if(c == 2)
                        results.add(String.valueOf((char)b[i2]));

                    if((char)b[i2] == '.')
                        c++;
                }
                else
                    c = 0;

            }
            fis.close();

            try
            {
                // MODE_PRIVATE replaces the old contents, so the loop below must write every
                // record again.
                fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            }
            catch(FileNotFoundException fnfe)
            {
                System.err.println(fnfe.getMessage());
            }

            // j walks results in the same size/level order as the file, so each record keeps its
            // old status unless it is the one being updated. This relies on the file holding all
            // 40 records.
            int j = 0;
            try {
                for (int k = 0; k < 4; k++)
                {
                    s1 = String.valueOf(k + 3);

                    for (int r = 0; r < 10; r++)
                    {
                        s2 = String.valueOf(r + 1);
                        sR = results.get(j);

                        fos.write(s1.getBytes()); // size
                        fos.write(".".getBytes()); // delimiter
                        fos.write(s2.getBytes()); // level
                        fos.write(".".getBytes()); // delimiter

                        // If size and level match write status
                        if(s1.equals(s) && s2.equals(l))
                            fos.write(status.getBytes()); // result
                        // Else write old result
                        else
                            fos.write(sR.getBytes()); // result

                        fos.write(" ".getBytes()); // end line
                        j++;
                    }
                }
                fos.close();
            }
            catch (IOException ioe)
            {
                System.err.println(ioe.getMessage());
            }
        }
    }

    /**
     * Returns false when the file is absent or no record matches. Otherwise returns true for any
     * status other than "0".
     */
    public static boolean levelSolved(Context context, int size, int i)
        throws IOException
    {
        String filename = "levels";
        boolean b = false;
        String s1 = "", s2 = "", s3 = "";
        FileInputStream fis = null;
        BufferedInputStream bis;
        DataInputStream dis;


        File file = new File(context.getFilesDir(), filename);
        if(!file.exists())
            b = false;
        else
        {
            try
            {
                fis = context.openFileInput(filename);
            }
            catch (FileNotFoundException e)
            {
                System.err.println(e.getMessage());
            }

            bis = new BufferedInputStream(fis);
            dis = new DataInputStream(bis);

            byte[] b2 = toByteArray(dis);

            int c = 0;

            // Splits each record into s1, s2 and s3 by counting dots. For example, "3.2.1 " gives
            // s1 "3", s2 "2" and s3 "1", which counts as solved for size 3, level 2.
            for (int i2 = 0; i2 < b2.length; i2++)
            {
                if((char)b2[i2] != ' ')
                {
                    if((char)b2[i2] == '.')
                        c++;
                    else
                    {
                        if(c == 0)
                            s1 = s1 + (char)b2[i2];
                        else if(c == 1)
                            s2 = s2 + (char)b2[i2];
                        else
                            s3 = s3 + (char)b2[i2];
                    }
                }
                else
                {
                    // A record is only compared when its closing space is reached, so the last
                    // record needs a trailing space. Both write paths always add one.
                    if(s1.contentEquals(String.valueOf(size)) && s2.contentEquals(String.valueOf(i)))
                    {
                        if(s3.contentEquals("0"))
                            b = false;
                        else
                            b = true;
                        // Stops at the first matching record.
                        break;
                    }
                    else
                    {
                        s1 = "";
                        s2 = "";
                        s3 = "";
                        c = 0;
                    }

                }
            }
            fis.close();
        }
        return b;
    }

    /**
     * Copies in 4 KB chunks until read returns -1, and returns the total number of bytes copied.
     */
    private static long copy(InputStream from, OutputStream to) throws IOException
    {
        byte[] buf = new byte[0x1000]; // 4K
        long total = 0;
        while (true)
        {
            int r = from.read(buf);
            if (r == -1)
            {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

    /**
     * Buffers the whole stream in memory, which suits the small levels file.
     */
    private static byte[] toByteArray(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

}
