package com.valnebex.lightsout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Brute-force solver: tries ordered index combinations of a fixed press count, raising the count
 * until the grid goes all off.
 */
public class Lights
{
    private String s;
    private int moves, j, k, grid[], n;
    public int lightsOn;
    public boolean cancelled;
    private int[] list;
    private HashMap<Integer, ArrayList<Integer>> results;
    private boolean solvable;

    public Lights(String str)
    {
        s = str;
        // The search starts at one press per combination.
        moves = 1;
        j = 1;
        k = 0;
        grid = new int[str.length()];
        resetGrid();
        n = (int)(Math.sqrt(grid.length));
        lightsOn = 0;
        cancelled = false;
        results = new HashMap<>();
        solvable = true;
    }

    // Turns grid back to original
    private void resetGrid()
    {
        // Each character must be a digit; Integer.valueOf throws NumberFormatException otherwise.
        // The string length must be a perfect square.
        for(int i = 0; i < s.length(); i++)
            grid[i] = Integer.valueOf(String.valueOf(s.charAt(i)));
    }

    // Turns lights on and off for given list of indexes
    private void lights(int[] list)
    {
        // Only the first moves entries of list are pressed, although list is as long as the grid.
        int x = 0;

        for(int i : list)
        {
            // Converts 0 to 1 and 1 to 0 (essentially turning switch on and off)
            if(grid[i] == 1)
                grid[i] = 0;
            else
                grid[i] = 1;

            // Border Conditions are for 2-Dimensional Grid
            // Left Border
            if(i % n == 0)
            {
                int[] indexes = {i+n, i+1, (i-n)};

                // Convert 1 to 0 and 0 to 1
                for(int index : indexes)
                {
                    if(0 <= index && index < n*n)
                    {
                        if(grid[index] == 0)
                            grid[index] = 1;
                        else
                            grid[index] = 0;
                    }
                }
            }
            // Right Border
            else if((i - (n - 1)) % n == 0)
            {
                // TOP = (i-n)
                int[] indexes = {i+n, (i-1), (i-n)};

                // Convert 1 to 0 and 0 to 1
                for(int index : indexes)
                {
                    if(0 <= index && index < n*n)
                    {
                        if(grid[index] == 0)
                            grid[index] = 1;
                        else
                            grid[index] = 0;
                    }
                }
            }
            // Not Left or Right Border
            else
            {
                int[] indexes = {i+n, i+1, (i-n), (i-1)};

                // Convert 1 to 0 and 0 to 1
                for(int index : indexes)
                {
                    if(0 <= index && index < n*n)
                    {
                        if(grid[index] == 0)
                            grid[index] = 1;
                        else
                            grid[index] = 0;
                    }
                }
            }
            x++;

            // If set number of moves reached
            if(x == moves)
                break;
        }
    }

    // Generates combinations of move indexes until index returned is the first index (which would also be solved if a solution exists)
    public boolean solve()
    {
        boolean b = false;
        list = new int[grid.length];
        j = 1; // variable value controlling jump in indexes (shifting though index values)
        k = 0; // shift for index to be changed after all possibilities for current index

        // Once the press count reaches the cell count, solvable is cleared, which stops the loop
        // in lightsOut.
        if(moves >= grid.length)
            solvable = false;

        // Start from first index and -1 because index values start from 0
        // e1 is the end value (the highest value an index can reach before a shift is made)
        int index = moves - 1, e1 = grid.length - 1;

        // Initialize array of indexes with impossible value for control
        for(int i = 0; i < list.length; i++)
            list[i] = -1;

        // Ends on a solution, on cancellation, or when list[0] reaches the last cell.
        while(true)
        {
            // If flag has been set to cancel
            if (cancelled)
                break;

            // Fill with index values in numerical order
            if(isEmpty(list))
            {
                // The first pass presses cells 0, 1, ..., moves-1.
                for(int i = 0; i < list.length; i++)
                    list[i] = i;
            }
            // If at end of base-n value
            else if(list[index] >= e1)
            {
                // Current index(curr)->index of the index where most right index is is not at most right value (k)
                k = index - j;

                // Find index between shifted index value (k) and current most right number that is not at most right value (makes room for increment of right)
                for(int r = k; r < moves; r++)
                {
                    if(list[r] < e1)
                        k = r;
                }

                // Increment shift index value by 1
                if(list[k] < e1)
                {
                    list[k] += 1;

                    // Start at next index after k and change if right neighbour is less than the most right index end value
                    for(int r = k+1; r <= index; r++)
                    {
                        // If the last index is not at final end value (reset for i after first full change from base-n)
                        if((list[r-1] + 1) < e1)
                            list[r] = list[r-1] + 1;
                    }

                }
                // Increment shift index until shifted index reaches the end value (so that all possibilities are covered)
                else
                    j++;
            }
            // Increment most right index -- only if rightmost index value
            else
                list[index] += 1;

            // After changing index value, change state of grid with those new index values
            lights(list);

            // If all lights are off return list of indexes
            if(check())
            {
                b = true;
                break;
            }
            else
            {
                // Reset values to be manipulated again
                resetGrid();
            }

            // If first index value fills the end of scope (first index has no where else to go, so everything gets evaluated until quit)
            if(list[0] == (grid.length - 1))
                break;
        }

        return b;
    }

    /**
     * Returns the winning press indices. If no solution is found, it returns the combination that
     * left the fewest lights on and sets lightsOn to that count.
     */
    public int[] lightsOut()
    {
        int[] ar;

        // If no solution is found, increment move
        while(!solve())
        {
            // Each failed search adds one press to the next round.
            moves++;
            if(!solvable || cancelled)
                break;
        }

        // If solution found
        if(solvable)
        {
            // Only the first moves entries of list belong to the solution.
            ar = new int[moves];
            for(int i = 0; i < moves; i++)
                ar[i] = list[i];
            lightsOn = 0;
        }
        // If solution does not exist
        else
            ar = closestResult();

        return ar;
    }

    /**
     * Also records, for each lit count, the first combination that produced it.
     */
    private boolean check()
    {
        boolean b = true;
        int lightsOn = 0;

        // Count lights on
        for(int i = 0; i < grid.length; i++)
        {
            if(grid[i] == 1)
                lightsOn++;
        }

        // Add index combination to Results
        if(!results.containsKey(lightsOn))
        {
            ArrayList<Integer> a = new ArrayList<>();
            // Copies the values because list is overwritten by the next combination.
            for(int i = 0; i < moves; i++)
                a.add(list[i]);
            results.put(lightsOn, a);
        }

        // Determine if all lights are off (all values in grid are 0)
        for(int i = 0; i < grid.length; i++)
        {
            if(grid[i] == 1)
            {
                b = false;
                break;
            }
        }
        return b;
    }

    // Determine if current indexes list is empty
    private static boolean isEmpty(int[] array)
    {
        boolean b = true;

        for(int i = 0; i < array.length; i++)
        {
            if(array[i] != -1)
            {
                b = false;
                break;
            }
        }

        return b;
    }

    // Returns the best result for unsolvable puzzles
    private int[] closestResult()
    {
        // HashMap order is not fixed. Each added entry has a count no higher than the one before
        // it, so the last added entry has the lowest count. results must not be empty, or
        // temp.get(-1) throws.
        int min = 0, i = 0;
        ArrayList<ArrayList<Integer>> temp = new ArrayList<>();

        Iterator<Map.Entry<Integer, ArrayList<Integer>>> it = results.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<Integer, ArrayList<Integer>> p = it.next();
            int q = p.getKey();

            // If lights on is not more than previous, add result
            if(q <= min || i == 0)
            {
                min = q;
                temp.add(p.getValue());
            }

            i++;
        }

        // Get the last add to temp to get results with least lights on
        lightsOn = min;
        ArrayList<Integer> a = temp.get(temp.size()-1);
        int[] array = new int[a.size()];
        i = 0;

        for(Integer p: a)
            array[i++] = p;

        return array;
    }
}
