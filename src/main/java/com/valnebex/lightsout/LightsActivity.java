/*
 * Runs one Lights Out board on Android: a size-by-size grid of TextViews whose lit or unlit state
 * is held only by which of two shared drawables is its background. onCreate picks the mode from
 * ChoiceActivity's static flags: custom cells from the intent, a random board, or a generated
 * level with a move budget. It then builds the grid and snapshots it into a string of '0' and '1'.
 * A touch on a cell flips it and its orthogonal neighbours through FadeLights, which cross-fades a
 * hidden overlay grid, then updates the move counter and checks for a win or loss. A background
 * SolutionGenerator, or the level generator, supplies a move list that showSolution plays back on
 * a CountDownTimer, while flags such as popupInitiated, replay, win, solPrepared and animPlaying
 * decide where later touches go.
 */
package com.valnebex.lightsout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressWarnings("deprecation")
public class LightsActivity extends ActionBarActivity implements View.OnTouchListener
{		
	/**
	 * Intent extra keys for board size and level number; level mode reads these first and falls
	 * back to LevelActivity's keys when both come back 0.
	 */
	public final static String EXTRA_SIZE = "com.valnebex.LightsOut.SIZE";
	public final static String EXTRA_LEVEL = "com.valnebex.LightsOut.LEVEL";
	
    /**
     * Scaled cell and button images. Cell state is tested by comparing a view's background to
     * onDrawable by reference, so every lit cell must share this exact instance.
     */
    private Drawable offDrawable, onDrawable, buttonDrawable;
    private FrameLayout mainFrame;
	private RelativeLayout.LayoutParams lp;
	private RelativeLayout mainLayout, container;
    private DisplayMetrics metrics;
    /**
     * Indices of the cells lit at the start of the board; reset and level reload repaint from this
     * list.
     */
    private ArrayList<Integer> cells;
    /**
     * Snapshot of the starting board, one '1' or '0' per cell in id order; the solver, reload and
     * solution playback all read it.
     */
    private String grid;
    /**
     * moves is the remaining budget in level play and the count of moves made otherwise. sol holds
     * cell ids of a solution, pressed in order during playback. finalCell is the highest cell id,
     * size*size-1.
     */
    private int winWidth, winHeight, size, finalCell, padding, scaling, moves, 
    	initialMoves, level, sol[];
    /**
     * Flags shared by the touch handler, the fade listener and the playback timer; onCreate resets
     * all of them and reloadGridAndViews resets some again.
     */
    private boolean win, popupInitiated, replay, fadeAnimFinished, animFinished,
		animPlaying, levelPlay, levelSolved, solShown, solPrepared, 
		customPlay, randomPlay;
    private Typeface tf;
    private Lights lights;
    private SolutionGenerator solGenerator;
    /**
     * Drives solution playback; kept in a field so onBackPressed can cancel it.
     */
    private CountDownTimer timer;
    
	/**
	 * Resolves the mode and the starting cells before any view is built, because GenerateLights
	 * reads customPlay, levelPlay and cells to decide each cell's state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lights);
		
		metrics = getResources().getDisplayMetrics();
		Intent intent = getIntent();				
				
		animFinished = false;
		animPlaying = false;
		levelPlay = false;
		levelSolved = false;
		customPlay = false;
		randomPlay = false;
		popupInitiated = false;
		fadeAnimFinished = false;
		solPrepared = false;
		solShown = false;
				
		win = false;
		replay = false;
				
		// Window is this package's helper for bar heights; winHeight is the screen height minus
		// the action bar and the status bar.
		Window window = new Window(this);
		winWidth = metrics.widthPixels;
		winHeight = metrics.heightPixels - window.getActionBarHeight() 
				- window.getStatusBarHeight();

		moves = 0;		
		
		//If Random / Custom modes
		if(ChoiceActivity.custom && !ChoiceActivity.random)
		{
			// Custom and random modes read the size under ChoiceActivity's key, not under EXTRA_SIZE.
			// Without the extra, size defaults to 3.
			size = intent.getIntExtra(ChoiceActivity.EXTRA_SIZE, 3);
			// The ids of the lit cells come straight from the intent.
			cells = intent.getIntegerArrayListExtra(SetActivity.EXTRA_CELLS);
			customPlay = true;
		}
		else if(!ChoiceActivity.custom && ChoiceActivity.random)
		{
			size = intent.getIntExtra(ChoiceActivity.EXTRA_SIZE, 3);
			// Starts empty; GenerateLights appends each randomly lit cell.
			cells = new ArrayList<Integer>();
			randomPlay = true;
		}
		//Else level mode: generate the grid for the chosen size and level
		else
		{	
			// Level mode is taken whenever the two static flags are equal, including both true.
			size = intent.getIntExtra(EXTRA_SIZE, 0);
			level = intent.getIntExtra(EXTRA_LEVEL, 0);
			
			// This activity's own next-level intent puts these keys; when both are 0,
			// LevelActivity's keys are tried instead.
			if(size == 0 && level == 0)
			{
				size = intent.getIntExtra(LevelActivity.EXTRA_SIZE, 0);
				level = intent.getIntExtra(LevelActivity.EXTRA_LEVEL, 0);
			}			
			
			// The level's move count is both the budget the player counts down and the number of
			// moves GenerateGrid is asked to build the board from.
			moves = getMoves(size, level);
			initialMoves = moves;				
			
			Level levelClass = new Level(size);
			ArrayList<Integer> gridArrayList = levelClass.GenerateGrid(size, moves);
			int index = 0;
			
			cells = new ArrayList<Integer>();
			
			// GenerateGrid returns one 0 or 1 per cell; only the indices of the 1s are kept, so
			// [0,1,0,0,1,...] gives cells [1,4].
			for(Integer i : gridArrayList)
			{
				if(i == 1)
					cells.add(index);
				
				index++;
			}
			
			// Level play takes its solution from the generator, so no background solver runs for
			// it.
			sol = levelClass.sol;
			
			levelPlay = true;
			
			try
			{
				// Only a previously solved level offers the solution button; a read failure just
				// leaves levelSolved false.
				if(Level.levelSolved(this, size, level))
					levelSolved = true;
			} 
			catch (IOException e) 
			{
				System.err.println(e.getMessage());
			}
		}
	
		tf = Typeface.createFromAsset(this.getAssets(), 
				this.getResources().getString(R.string.font));
		
		LoadGrid();
		LoadViews();

		// The snapshot must follow LoadGrid, because a random board is only decided inside it; for
		// random play this string is the only record of the layout the solver will see.
		grid = "";
		for(int i = 0; i <= finalCell; i++)
		{
			TextView t = (TextView) findViewById(i);
		    if(t.getBackground() == onDrawable)
		    	grid += "1";
		    else
		    	grid += "0";
		}
		
		// Random and custom boards start the solver and show "solving" until onPostExecute
		// relabels the button; a solved level already has sol, so its button reads "solution" at
		// once.
		if(randomPlay || customPlay || (levelPlay && levelSolved))
		{		
			Button button = (Button) findViewById(R.id.backButtonId);
			
			if((!ChoiceActivity.custom && ChoiceActivity.random) ||
					(ChoiceActivity.custom && !ChoiceActivity.random))
			{
				button.setText(this.getResources().getString(R.string.solving));				
				solGenerator = new SolutionGenerator();
				solGenerator.execute("");
			}
			else
			{
				button.setText(this.getResources().getString(R.string.solution));
			}
		}									
	}
	
	/**
	 * Sizes the cell images and builds the board. Example: a 1080-pixel-wide screen with size 3
	 * gives padding 1080/21 = 51 and cells of (1080 - 102)/3 = 326 pixels.
	 */
	private void LoadGrid()
	{
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		mainFrame = (FrameLayout) findViewById(R.id.mainFrame);

		padding = metrics.widthPixels/21;		
		scaling = (metrics.widthPixels - padding * 2)/(size);

		Bitmap b1 = BitmapFactory.decodeResource(this.getResources(), 
				R.drawable.light_on);
		Bitmap b2 = BitmapFactory.decodeResource(this.getResources(), 
				R.drawable.light_off);
		
		Bitmap sb1 = Bitmap.createScaledBitmap(b1, 
				scaling, scaling, true);
		Bitmap sb2 = Bitmap.createScaledBitmap(b2, 
				scaling, scaling, true);
		
		onDrawable = new BitmapDrawable(this.getResources(), sb1);		
		offDrawable = new BitmapDrawable(this.getResources(), sb2);
		
		finalCell = size * size - 1;

		GenerateLights();
		
		// A board with no lit cell is thrown away: its frame is removed by id and GenerateLights
		// runs again.
		while(GridEmpty())
		{
			FrameLayout frameLayout = 
				(FrameLayout) findViewById(R.id.frameLayoutId);
			mainLayout.removeView(frameLayout);
			
			GenerateLights();
		}		
	}

	/**
	 * Builds two stacked grids in one FrameLayout: the overlay cells in firstLayout and the
	 * touchable cells in secondLayout, each split into size rows of size cells. secondLayout is
	 * added last, so it draws over the overlay during a cross-fade.
	 */
	private void GenerateLights()
	{		
		FrameLayout frameLayout = new FrameLayout(this);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
		frameLayout.setPadding(padding, padding, padding, padding/4);
		frameLayout.setLayoutParams(flp);
		frameLayout.setId(R.id.frameLayoutId);
		
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout firstLayout = new LinearLayout(this);
		firstLayout.setId(R.id.firstLayoutId);		
		firstLayout.setLayoutParams(lp);
		firstLayout.setOrientation(LinearLayout.VERTICAL);
		firstLayout.setGravity(Gravity.CENTER);		
		
		LinearLayout secondLayout = new LinearLayout(this);
		secondLayout.setId(R.id.secondLayoutId);		
		secondLayout.setLayoutParams(lp);
		secondLayout.setOrientation(LinearLayout.VERTICAL);
		secondLayout.setGravity(Gravity.CENTER);						
		
		//Overlay cells used for cross-fading, ids offset by 100
		int i, m = 0;
		LinearLayout subLayout1 = new LinearLayout(this);		
		for(i = 0; i < finalCell + 1; i++)
		{
			TextView t1 = new TextView(this);					
			t1.setId(i + 100);
			t1.setBackground(offDrawable);			
			
			// A new row starts at every multiple of size, after the finished row is attached. The
			// last cell goes into the current row, which is already attached, and ends the loop.
			// With size 3, rows hold ids 0–2, 3–5 and 6–8.
			if((i == (size * m)) || (i == finalCell))
			{
				if(i != 0)
					firstLayout.addView(subLayout1);
				
				if(i == finalCell)
				{
					subLayout1.addView(t1);
					break;
				}
				
				subLayout1 = new LinearLayout(this);
				subLayout1.setLayoutParams(lp);
				subLayout1.setOrientation(LinearLayout.HORIZONTAL);
				m ++;
			}
			
			subLayout1.addView(t1);
		}
		
		Random rand = new Random();
				
		m = 0;
		LinearLayout subLayout = new LinearLayout(this);		
		for(i = 0; i < finalCell + 1; i++)
		{
			TextView t = new TextView(this);			
			
			t.setId(i);			
			t.setGravity(Gravity.CENTER);
			
			// Custom and level boards follow cells. A random board lights each cell with chance 2
			// in 5, when nextInt(5) returns 3 or 4, and records it in cells.
			if(customPlay || levelPlay)
			{
				if(cells.contains(i))
					t.setBackground(onDrawable);
				else
					t.setBackground(offDrawable);				
			}
			else
			{
				if(rand.nextInt(5) < 3)
					t.setBackground(offDrawable);
				else
				{
					t.setBackground(onDrawable);
					cells.add(i);
				}
			}
			
			t.setTextColor(this.getResources().getColor(R.color.white));
			t.setOnTouchListener(this);
			
			// Same row splitting as the overlay loop above, so overlay id i + 100 sits exactly
			// under cell i.
			if((i == (size * m)) || (i == finalCell))
			{
				if(i != 0)
					secondLayout.addView(subLayout);
				
				if(i == finalCell)
				{
					subLayout.addView(t);
					break;
				}
				
				subLayout = new LinearLayout(this);
				subLayout.setOrientation(LinearLayout.HORIZONTAL);				
				subLayout.setLayoutParams(lp);
				m ++;
			}
			
			subLayout.addView(t);			
		}
		
		frameLayout.addView(firstLayout);
		frameLayout.addView(secondLayout);
		mainLayout.addView(frameLayout);		
		
		// The overlay stays invisible until a fade or playback needs it.
		firstLayout.setVisibility(View.INVISIBLE); 
	}
	
	/**
	 * Rerolls a random board in place on the existing views, rebuilding cells and the grid
	 * snapshot together and clearing every overlay. Unlike LoadGrid it does not retry when no
	 * light comes on.
	 */
	private void RegenerateLights()
	{
		Random rand = new Random();
		grid = "";
		
		cells = new ArrayList<Integer>();
		
		for(int i = 0; i <= finalCell; i++)
		{
			TextView t1 = (TextView) findViewById(i);
			TextView t2 = (TextView) findViewById(i + 100);
			
			if(rand.nextInt(5) < 3)
			{
				t1.setBackground(offDrawable);
				grid += "0";
			}
			else
			{
				t1.setBackground(onDrawable);
				grid += "1";
				cells.add(i);
			}
			t2.setBackground(offDrawable);
		}
		
		LinearLayout firstLayout = 
				(LinearLayout) findViewById(R.id.firstLayoutId);
		
		firstLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Styles the moves label and the two bottom buttons and decides the role of the right-hand
	 * button: a plain back button for an unsolved level, otherwise a solution button, which also
	 * sets solPrepared.
	 */
	private void LoadViews()
	{
		Bitmap b1 = BitmapFactory.decodeResource(this.getResources(), 
				R.drawable.button);		
		Bitmap sb1 = Bitmap.createScaledBitmap(b1, 
				metrics.widthPixels * 2/3, metrics.heightPixels/14, true);
		buttonDrawable = new BitmapDrawable(this.getResources(), sb1);
		
		container = (RelativeLayout) findViewById(R.id.containerLayout);

		TextView t = (TextView) findViewById(R.id.movesTextId);
		
		// Free-play modes count moves up from 0; level play keeps the budget set in onCreate.
		if(customPlay || randomPlay)
			moves = 0;
				
		t.setId(R.id.movesTextId);						
		t.setText(this.getResources().getString(R.string.moves) + 
				String.valueOf(moves));
		t.setTypeface(tf);

		Button br = (Button) findViewById(R.id.resetButtonId);
		br.setTypeface(tf);
		br.setTextSize(25);
		br.setOnTouchListener(this);
		
		Button bs = (Button) findViewById(R.id.backButtonId);
		bs.setTypeface(tf);
		bs.setTextSize(25F);
		bs.setOnTouchListener(this);
		
		if(levelPlay && !levelSolved)
		{
			bs.setText(this.getResources().getString(R.string.back));
			bs.setId(R.id.backButtonId);			
		}			
		else
		{
			bs.setText(this.getResources().getString(R.string.solution));
			solPrepared = true;
		}	
	}

	/**
	 * Acts only on ACTION_DOWN and returns true for every event, so each view using this listener
	 * consumes its own touches. With no popup open, the touched id selects a cell, reset, the
	 * replay overlay or the back/solution button. With a popup open, replay and win decide where
	 * each popup button leads.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent mEvent)
	{
		int id = view.getId();
		
		switch(mEvent.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN: if(!popupInitiated)
									  {
										  // Cell ids run 0..finalCell; presses are blocked while
										  // solution playback runs.
										  if(((id >= 0) && (id <= finalCell)) && !animPlaying)
										  {
											  // The map records each affected cell's target state,
											  // 0 for off and 1 for on, and drops neighbour ids
											  // outside the board. Example: size 3, touching 0
											  // gives neighbours {3, 1, -3}; -3 is skipped and the
											  // map holds 3, 1, then 0, each flipped.
											  int[] changes = getCells(id);
											  LinkedHashMap<Integer, Integer> changeMap = 
													  new LinkedHashMap<Integer, Integer>();
											  
											  for(int i : changes)
											  {
												  if((i >= 0) && (i <= finalCell))
												  {
													  TextView t = (TextView) findViewById(i);
													  
													  if(t.getBackground() == onDrawable)
													  {															
														  changeMap.put(i, 0);
													  }													  
													  else
														  changeMap.put(i, 1);
												  }												  
											  }
											  
											  // The touched cell flips too and is put last.
											  if(view.getBackground() == onDrawable)
												  changeMap.put(id, 0);
											  else
												  changeMap.put(id, 1);

											  FadeLights(changeMap, 200);
										  }
										  else if(id == R.id.resetButtonId)
										  {
												// Reset restores the starting board from cells
												// rather than from grid and refills the move
												// counter.
												for(int i = 0; i <= finalCell; i++)
												{
													TextView t = (TextView) findViewById(i);
													if(cells.contains(i))
														t.setBackground(onDrawable);
													else
														t.setBackground(offDrawable);
												}
										
												TextView t = (TextView) findViewById(R.id.movesTextId);
												
												if(levelPlay)
													moves = initialMoves;										
												else
													moves = 0;
												
												t.setText(this.getResources().getString(R.string.moves) + 
														String.valueOf(moves));												
										  }
										  else if(id == R.id.replayLayoutId)
										  {
											  // The replay overlay is the last child of the board
											  // frame, added by ShowReplayOption.
											  FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutId);
											  frameLayout.removeViewAt(frameLayout.getChildCount() - 1);
											  
											  if(!randomPlay)
											  {
												  // A level replay generates a fresh board at the same
												  // level, with its own solution and budget, before
												  // reloading.
												  if(levelPlay)
												  {
													  Level level = new Level(size);
													  
													  int m = getMoves(size, this.level);
													  ArrayList<Integer> gridArrayList = level.GenerateGrid(size, m);							  
													  cells = new ArrayList<Integer>();							  
													  int index = 0;

													  for(Integer i : gridArrayList)
													  {
														  if(i == 1)
															  cells.add(index);

														  index++;
													  }								  
													  sol = level.sol;								  
													  initialMoves = m;
												  }
												  
												  reloadGridAndViews(); 
											  }											  
											  else
											  {
												  // A random replay rolls a new board first, so
												  // reloadGridAndViews starts the solver on it.
												  RegenerateLights();
												  reloadGridAndViews();
											  }
										  }
										  else if((id == R.id.backButtonId) && solPrepared)
										  {
											  // Before playback starts, the button shows the
											  // solution; once it is playing or done, the same
											  // button opens ChoiceActivity.
											  if(!animPlaying && !animFinished)
											  {
												// Playback disables reset by swapping in a listener
												// that ignores touches; reloadGridAndViews puts the
												// normal listener back.
												if(!randomPlay && !customPlay)
												{
													Button resetButton = (Button) findViewById(R.id.resetButtonId);
													resetButton.setText(this.getResources().getString(R.string.lightsOn) + 
															"0");
													resetButton.setOnTouchListener(new View.OnTouchListener() {
														
														@Override
														public boolean onTouch(View arg0, MotionEvent arg1) 
														{																											
															return false;
														}
													});
													Button bs = (Button) findViewById(R.id.backButtonId);
													bs.setText(this.getResources().getString(R.string.back));
													showSolution();
												}
												else if(solGenerator.getStatus() == AsyncTask.Status.FINISHED)
												{
													// Random and custom boards must wait for the solver;
													// until it finishes, a touch here does nothing. The
													// reset button then shows the solver's lightsOn
													// value.
													Button resetButton = (Button) findViewById(R.id.resetButtonId);
													resetButton.setText(this.getResources().getString(R.string.lightsOn) + 
															String.valueOf(lights.lightsOn));

													Button bs = (Button) findViewById(R.id.backButtonId);
													bs.setText(this.getResources().getString(R.string.back));
													resetButton.setOnTouchListener(new View.OnTouchListener() {
														
														@Override
														public boolean onTouch(View arg0, MotionEvent arg1) 
														{																											
															return false;
														}
													});
													showSolution();
												}
											  }
											  else
											  {
												Intent intent = new Intent(this, ChoiceActivity.class);
												this.startActivity(intent);
											  }												
										  }
										  else if((id == R.id.backButtonId) && !solPrepared)
										  {
												// An unsolved level's button is a plain back button
												// to LevelActivity for the same size.
												Intent intent = new Intent(this, LevelActivity.class);								
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra(EXTRA_SIZE, size);
												this.startActivity(intent);											  
										  }
									  }
									  else
									  {										
										// Popup touches: replay marks a free-play win; otherwise
										// win tells a level win from a loss.
										if(!replay)
										{											
											if(win)
											{
												switch(view.getId())
												{
												case R.id.topPopupButton:
												{
													Intent intent = new Intent(this, LevelActivity.class);								
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													intent.putExtra(EXTRA_SIZE, size);																																						
													this.startActivity(intent);
													break;
												}
												case R.id.bottomPopupButton:
												{														
													Intent intent = new Intent(this, LightsActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													
													// Next level is level + 1 up to 10, then level 1 of
													// the next size; at size 6 level 10 the win popup
													// hides this button.
													if(level != 10)
													{
														intent.putExtra(EXTRA_SIZE, size);
														intent.putExtra(EXTRA_LEVEL, level + 1);
													}
													else
													{
														if(size != 6)
														{
															intent.putExtra(EXTRA_SIZE, size + 1);
															intent.putExtra(EXTRA_LEVEL, 1);													
														}					
													}
													
													this.startActivity(intent);
													break;
												}
												default: break;
												}
											}
											else
											{
												switch(view.getId())
												{
												case R.id.topPopupButton:
												{
													Intent intent = new Intent(this, LevelActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													intent.putExtra(EXTRA_SIZE, size);
													this.startActivity(intent);
													break;
												}
												case R.id.bottomPopupButton:
												{
													// Retry keeps the same level board and budget;
													// clearing popupInitiated sends touches back to the
													// grid.
													reloadGridAndViews();
													popupInitiated = false;
													break;
												}
												default: break;
												}
											}
										}
										else
										{
											// Free-play popup: the top button returns to
											// ChoiceActivity.
											switch(view.getId())
											{
											case R.id.topPopupButton:
											{
												Intent intent = new Intent(this, ChoiceActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);																										
												this.startActivity(intent);
												break;
											}
											case R.id.bottomPopupButton:
											{
												// A random board restarts the activity with the
												// same size. Custom boards reload the same layout.
												if(randomPlay)
												{													
													Intent intent = new Intent(this, LightsActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);																											
													intent.putExtra(ChoiceActivity.EXTRA_SIZE, size);
													this.startActivity(intent);
												}
												else
												{
													reloadGridAndViews();
													popupInitiated = false;																
												}
												break;
											}
											default : break;
											}
										}										
									  }
									  break;
		}				
		return true;
	}		

	/**
	 * True when no cell shows onDrawable; it reads the views, so it only works after
	 * GenerateLights.
	 */
	private boolean GridEmpty()
	{
		for(int i = 0; i <= finalCell; i++)
		{
			TextView t = (TextView) findViewById(i);
			if(t.getBackground() == onDrawable)
				return false;
		}
		return true;
	}	
	
	/**
	 * Applies a set of cell changes with a cross-fade. Each overlay cell gets the cell's next
	 * image at alpha 0, then each changed cell fades out while its overlay fades in over duration
	 * milliseconds. The listener copies overlay images into the real cells, restores alphas and
	 * runs the move and end-of-game checks. The tf declared inside is a local TextView that
	 * shadows the Typeface field.
	 */
	private void FadeLights(LinkedHashMap<Integer, Integer> changes, int duration)
	{		
		LinearLayout firstLayout = 
				(LinearLayout) findViewById(R.id.firstLayoutId);
		
		firstLayout.setVisibility(View.VISIBLE);
		
		for(int i = 0; i <= finalCell; i++)
		{
			TextView ts = (TextView) findViewById(i);
			TextView tf = (TextView) findViewById(i + 100);
			
			tf.setAlpha(0);
			
			// Unchanged cells copy their current image, so the copy at the end of the animation
			// leaves them as they were.
			if(!changes.containsKey(i))
				tf.setBackground(ts.getBackground());
			else
			{
				if(changes.get(i) == 0)
				{
					tf.setBackground(offDrawable);
				}
				else
				{
					tf.setBackground(onDrawable);
				}
			}			
		}
		
		List<Animator> animations = new ArrayList<Animator>();
		
		for(Map.Entry<Integer, Integer> e : changes.entrySet())
		{
			TextView t = (TextView) findViewById(e.getKey());
			TextView t1 = (TextView) findViewById(e.getKey() + 100);
			
			animations.add(ObjectAnimator.ofFloat(t, "alpha", 1, 0));
			animations.add(ObjectAnimator.ofFloat(t1, "alpha", 0, 1));
		}
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animations);
		animatorSet.setDuration(duration);
		animatorSet.addListener(new Animator.AnimatorListener() {		
			
			@Override
			public void onAnimationStart(Animator arg0) {				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {				
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Commit: cells take the overlay image, so getBackground comparisons with
				// onDrawable hold again for the next move.
				for(int i = 0; i <= finalCell; i++)
				{
					TextView ts = (TextView) findViewById(i);
					TextView tf = (TextView) findViewById(i + 100);
					
					ts.setBackground(tf.getBackground());
					ts.setAlpha(1);
					tf.setAlpha(0);
				}	

				// Lets showSolution's timer take its next step.
				fadeAnimFinished = true;
				
				// Level play counts the budget down. During solution playback no win or loss is
				// checked; otherwise a clear board wins, and a board still lit when the budget
				// reaches 0 loses. With a budget of 3, the third move loses unless it clears the
				// board.
				if(levelPlay)
				{
					moves --;
								
					TextView t = (TextView) findViewById(R.id.movesTextId);											
					
					t.setText(getResources().getString(R.string.moves) + String.valueOf(moves));				
					
					if(!solShown)
					{
						if(CheckGrid())
							displayWinWindow();											
						else if(moves == 0)
							displayLoseWindow();
					}
				}
				else
				{
					// Free play counts up, except during playback, where moves counts down from
					// sol.length.
					if(solShown)
					{
						moves --;
					}
					else
					{
						moves ++;
						
						if(CheckGrid())
							displayReplayWindow();
					}					
					
					TextView t = (TextView) findViewById(R.id.movesTextId);											
				
					t.setText(getResources().getString(R.string.moves) + String.valueOf(moves));								
				}				
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {				
				
			}
		});								
		animatorSet.start();
	}	

	/**
	 * Shows the free-play win popup by making the container opaque; setting replay and
	 * popupInitiated sends later touches to the popup branch of onTouch.
	 */
	private void displayReplayWindow()
	{															
		TextView movesText = (TextView) findViewById(R.id.movesPopupTextId);
		movesText.setText(getResources().getString(R.string.moves) + String.valueOf(moves));			
		movesText.setTypeface(tf);
		
		Button backButton = (Button) findViewById(R.id.topPopupButton);	
		backButton.setText(getResources().getString(R.string.back));
		backButton.setTypeface(tf);
		backButton.setTextSize(25F);		
		backButton.setOnTouchListener(this);
		
		Button replayButton = (Button) findViewById(R.id.bottomPopupButton);
		replayButton.setText(this.getResources().getString(R.string.replay));
		replayButton.setTypeface(tf);
		replayButton.setOnTouchListener(this);
		
		container.setAlpha(1);		
		
		replay = true;		
		popupInitiated = true;				
	}

	/**
	 * Restores the starting board and controls after a popup or a replay and clears the playback
	 * state.
	 */
	@SuppressWarnings("deprecation")
	private void reloadGridAndViews()
	{								
		container.setAlpha(0);
		animFinished = false;	
		solPrepared = true;
		solShown = false;				
				
		// Only an unsolved level keeps the plain back button.
		if(levelPlay && !levelSolved)
			solPrepared = false;
		
		if(levelPlay)
		{
			moves = initialMoves;
			
			// Level play repaints from cells and rebuilds grid, since the level may have just been
			// regenerated.
			for(int i = 0; i < grid.length(); i++)
			{												
				TextView t = (TextView) findViewById(i);
				
				if(cells.contains(i))
					t.setBackground(onDrawable);
				else
					t.setBackground(offDrawable);										
			}
			
			grid = "";
			for(int i = 0; i <= finalCell; i++)
			{
				TextView t = (TextView) findViewById(i);
			    if(t.getBackground() == onDrawable)
			    	grid += "1";
			    else
			    	grid += "0";
			}
		}
		
		// Paints every cell from grid; this restores a custom or rerolled random board and repeats
		// the level paint.
		for(int i = 0; i < grid.length(); i++)
		{												
			TextView t = (TextView) findViewById(i);
			
			if(grid.charAt(i) == '0')
				t.setBackground(offDrawable);
			else
				t.setBackground(onDrawable);										
		}
							
		LinearLayout firstLayout = 
				(LinearLayout) findViewById(R.id.firstLayoutId);
		
		firstLayout.setVisibility(View.INVISIBLE);
		
		LinearLayout secondLayout = 
				(LinearLayout) findViewById(R.id.secondLayoutId);					
		
		secondLayout.setAlpha(1);																	
				
		if(!levelPlay)
			moves = 0;
		
		TextView movesView = (TextView) findViewById(R.id.movesTextId);		
		movesView.setText(this.getResources().getString(R.string.moves) + moves);
		
		Button resetButton = (Button) findViewById(R.id.resetButtonId);
		resetButton.setText(this.getResources().getString(R.string.reset));
		resetButton.setOnTouchListener(this);
		
		// Custom and solved-level boards reuse the existing sol; a random board here was just
		// rerolled, so a new solver runs.
		if(customPlay || (levelPlay && levelSolved))
		{
			Button solButton = (Button) findViewById(R.id.backButtonId);
			solButton.setText(this.getResources().getString(R.string.solution));
		}
		else if(randomPlay)
		{
			Button solButton = (Button) findViewById(R.id.backButtonId);
			solButton.setText(this.getResources().getString(R.string.solving));

			solGenerator = new SolutionGenerator();
			solGenerator.execute("");
		}				
	}
	
	/**
	 * True when no cell is lit. In any mode, a clear board also records the level as done through
	 * Level.updateLevelFile, using the level field (0 outside level play); a write failure only
	 * prints.
	 */
	private boolean CheckGrid()
	{
		boolean b = true;
		
		for(int i = 0; i <= finalCell; i++)
		{
			TextView t = (TextView) findViewById(i);
			
			if(t.getBackground() == onDrawable)
				b = false;
		}
		
		if(b)
		{
			try 
			{
				Level.updateLevelFile(this, size, level, 1);
			} 
			catch (IOException e) 
			{
				System.err.println("Error updating level file");
			}
		}
		
		return b;
	}
	
	/**
	 * Shows the loss popup with the moves used, the budget minus what is left: a budget of 5 with
	 * 0 left shows 5. Setting win to false makes the bottom button retry.
	 */
	private void displayLoseWindow()
	{									
		Bitmap b = BitmapFactory.decodeResource(this.getResources(), 
				R.drawable.lose_background);		
		
		Drawable d = new BitmapDrawable(this.getResources(), b);	
		
		RelativeLayout popupLayout = 
				(RelativeLayout) findViewById(R.id.popupLayout);
		
		popupLayout.setBackground(d);
		
		TextView movesText = (TextView) findViewById(R.id.movesPopupTextId);
		movesText.setText(getResources().getString(R.string.moves) + 
				String.valueOf(initialMoves - moves));			
		movesText.setTypeface(tf);								
				
		Button backButton = (Button) findViewById(R.id.topPopupButton);
		Button tryButton = (Button) findViewById(R.id.bottomPopupButton);
		
		backButton.setText(this.getResources().getString(R.string.back));
		tryButton.setText(this.getResources().getString(R.string.retry));
		
		backButton.setTypeface(tf);
		tryButton.setTypeface(tf);
		
		backButton.setOnTouchListener(this);
		tryButton.setOnTouchListener(this);
		
		container.setAlpha(1);
		
		popupInitiated = true;
		win = false;
	}
	
	/**
	 * Shows the win popup with the moves used: a budget of 4 with 1 left shows 3. The bottom
	 * button advances a level and is hidden after size 6 level 10, where no next level follows.
	 */
	private void displayWinWindow()
	{									
		Bitmap b = BitmapFactory.decodeResource(this.getResources(), 
				R.drawable.win_background);		
		
		Drawable d = new BitmapDrawable(this.getResources(), b);	
		
		RelativeLayout popupLayout = 
				(RelativeLayout) findViewById(R.id.popupLayout);
		
		popupLayout.setBackground(d);
		
		TextView movesText = (TextView) findViewById(R.id.movesPopupTextId);
		movesText.setText(getResources().getString(R.string.moves) + 
				String.valueOf(initialMoves - moves));			
		movesText.setTypeface(tf);			
		
		Button backButton = (Button) findViewById(R.id.topPopupButton);				
		backButton.setTypeface(tf);		

		backButton.setOnTouchListener(this);
		backButton.setText(this.getResources().getString(R.string.back));
		
		if(!(size == 6 && level == 10))
		{
			Button nextButton = (Button) findViewById(R.id.bottomPopupButton);
			nextButton.setTypeface(tf);		
			nextButton.setOnTouchListener(this);
			nextButton.setText(this.getResources().getText(R.string.nextLevel));
		}
		else
			findViewById(R.id.bottomPopupButton).setVisibility(View.INVISIBLE);
				
		container.setAlpha(1);
		
		win = true;		
		popupInitiated = true;
	}	
	
	/**
	 * Adds a touchable replay overlay on top of the board frame when playback ends. It is square,
	 * size times the lit drawable's intrinsic height on a side, and onTouch removes it as the
	 * frame's last child.
	 */
	private void ShowReplayOption()
	{
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutId);
		
		int replayScale = onDrawable.getIntrinsicHeight() * size;
		Bitmap b = BitmapFactory.decodeResource(this.getResources(), 
				R.drawable.replay_background);		
		Bitmap sb = Bitmap.createScaledBitmap(b, replayScale, replayScale, true);
		
		Drawable replayDrawable = new BitmapDrawable(this.getResources(), sb);				
		
		RelativeLayout replayLayout = new RelativeLayout(this);				
		RelativeLayout.LayoutParams rlp = 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT);
					
		replayLayout.setBackground(replayDrawable);
		replayLayout.setPadding(padding, padding, padding, padding);
		replayLayout.setLayoutParams(rlp);
		replayLayout.setOnTouchListener(this);
		replayLayout.setId(R.id.replayLayoutId);
		frameLayout.addView(replayLayout);								     												
	}
	
	/**
	 * Resets the board to grid and plays sol back one press at a time: a red flash on the pressed
	 * cell, then a normal FadeLights of that press.
	 */
	private void showSolution()
	{
		solShown = true;
		
		TextView movesText = (TextView) findViewById(R.id.movesTextId);
		// The counter starts at the solution length, and FadeLights lowers it once per step.
		moves = sol.length;
		movesText.setText(this.getResources().getString(R.string.moves) + moves);				
		
		LinearLayout firstLayout = 
				(LinearLayout) findViewById(R.id.firstLayoutId);
		
		firstLayout.setVisibility(View.VISIBLE);
		
		for(int i = 0; i < grid.length(); i++)
		{			
			TextView ts = (TextView) findViewById(i);
			TextView tf = (TextView) findViewById(i + 100);
			
			tf.setAlpha(0);
			
			if(grid.charAt(i) == '0')
			{
				tf.setBackground(offDrawable);
				ts.setBackground(offDrawable);				
			}
			else
			{
				tf.setBackground(onDrawable);
				ts.setBackground(onDrawable);
			}			
		}
		
		Bitmap b = BitmapFactory.decodeResource(this.getResources(), 
				R.drawable.red_light);		
		
		Bitmap sb = Bitmap.createScaledBitmap(b, 
				scaling, scaling, true);				
		
		final Drawable redDrawable = new BitmapDrawable(this.getResources(), sb);		
		
		// Ticks every 500 ms over (sol.length + 1) seconds. A step is a 250 ms flash plus a 500 ms
		// fade, so a new step usually starts every second tick; 3 presses give a 4000 ms timer,
		// enough for the steps and a short pause.
		timer = new CountDownTimer((sol.length + 1) * 1000, 500) 
		{			
			int i = 0;
			boolean on = false;
			
			@Override
			public void onTick(long millisUntilFinished) 
			{	
				if(!animPlaying)				
					animPlaying = true;					

				if(i < sol.length)
				{
					// The first press starts at once; later presses wait until the previous fade
					// has set fadeAnimFinished.
					if(i == 0 || fadeAnimFinished)
					{										
						final int r = sol[i];
						final LinkedHashMap<Integer, Integer> changeMap =
							  new LinkedHashMap<Integer, Integer>();
					  
						TextView tf = (TextView) findViewById(r + 100);
						TextView ts = (TextView) findViewById(r);
						
						// The cell's state is recorded now, because after the flash its background
						// is the red image and no longer equals onDrawable.
						if(ts.getBackground() == onDrawable)
							on = true;
						else
							on = false;
						
						tf.setBackground(redDrawable);
	
					  	List<Animator> animations = new ArrayList<Animator>();						  
					  	
					  	animations.add(ObjectAnimator.ofFloat(tf, "alpha", 0, 1));
					  	animations.add(ObjectAnimator.ofFloat(ts, "alpha", 1, 0));
					  	
					  	AnimatorSet animatorSet = new AnimatorSet();
					  	animatorSet.playTogether(animations);
					  	animatorSet.setDuration(250);
					  	animatorSet.addListener(new Animator.AnimatorListener() {		
							
							@Override
							public void onAnimationStart(Animator arg0) {				
								
							}
							
							@Override
							public void onAnimationRepeat(Animator arg0) {				
								
							}
							
							@Override
							public void onAnimationEnd(Animator arg0) {
								
								// Commit the flash: cell r now shows red, and the other cells keep
								// their images.
								for(int j = 0; j <= finalCell; j++)
								{
									TextView tf = (TextView) findViewById(j + 100);
									TextView ts = (TextView) findViewById(j);
										
									ts.setBackground(tf.getBackground());										
									tf.setAlpha(0);
								}						
																												
								// Builds the press exactly as onTouch does, filtering ids that
								// fall off the board.
								int[] changes = getCells(r);
								
								for(int i : changes)
								{									
									if((i >= 0) && (i <= finalCell))
									{
										TextView t = (TextView) findViewById(i);
										
										if(t.getBackground() == onDrawable)
										{															
											changeMap.put(i, 0);
										}													  
										else
											changeMap.put(i, 1);
									}												  
								}
								
								// Cell r's target comes from the state saved before the flash.
								if(on)
									changeMap.put(r, 0);
								else
									changeMap.put(r, 1);								
								
								// Cleared here so the timer waits for the end of this fade.
								fadeAnimFinished = false;
								
								FadeLights(changeMap, 500);
							}
							
							@Override
							public void onAnimationCancel(Animator arg0) {				
								
							}
						});	
					  	animatorSet.start();

						i++;
					}
				}
			}			
			
			// Playback done: the replay overlay appears, cell touches are unblocked, and the
			// solution button now leads to ChoiceActivity.
			@Override
			public void onFinish()
			{
				ShowReplayOption();				
				
				animPlaying = false;
				animFinished = true;
			}
		};
		
		timer.start();
	}
	
	/**
	 * Returns the orthogonal neighbour ids of a cell, dropping the off-board side for the left and
	 * right columns. Ids above or below the board are not removed here, so callers must
	 * range-check. With size 3, id 3 gives {6, 4, 0}, id 5 gives {8, 4, 2} and id 4 gives {7, 5,
	 * 1, 3}.
	 */
	private int[] getCells(int id)
	{
		int[] l;
		
		if(id % size == 0)
			l = (new int[] {id + size, id + 1, id - size});
		else if((id - (size - 1)) % size == 0)
			l = (new int[] {id + size, id - 1, id - size});                      
		else
			l = (new int[] {id + size, id + 1, id - size, id - 1});                      
            
		return l;
	}
	
	/**
	 * Looks up the move count for a size from 3 to 6 and a level from 1 to 10; size 4 level 7
	 * gives 6. An unlisted level falls back to 2 (4 for size 5), and an unlisted size returns 0.
	 */
	private int getMoves(int size, int level)
	{
		int m = 0;
		
		switch(size)
		{
		case 3:
		{
			switch(level)
			{
			case 1:
				m = 2;
				break;
			case 2:
				m = 2;
				break;
			case 3:
				m = 3;
				break;
			case 4:
				m = 3;
				break;
			case 5:
				m = 3;
				break;
			case 6:
				m = 4;
				break;
			case 7:
				m = 4;
				break;
			case 8:
				m = 4;
				break;
			case 9:
				m = 5;
				break;
			case 10:
				m = 5;
				break;
			default : m = 2;
			}
			
			break;
		}
		case 4:
		{
			switch(level)
			{
			case 1:
				m = 2;
				break;
			case 2:
				m = 3;
				break;
			case 3:
				m = 3;
				break;
			case 4:
				m = 4;
				break;
			case 5:
				m = 5;
				break;
			case 6:
				m = 5;
				break;
			case 7:
				m = 6;
				break;
			case 8:
				m = 6;
				break;
			case 9:
				m = 7;
				break;
			case 10:
				m = 8;
				break;
			default : m = 2;
			}
			
			break;
		}
		case 5:
		{
			switch(level)
			{
			case 1:
				m = 4;
				break;
			case 2:
				m = 4;
				break;
			case 3:
				m = 5;
				break;
			case 4:
				m = 5;
				break;
			case 5:
				m = 6;
				break;
			case 6:
				m = 8;
				break;
			case 7:
				m = 8;
				break;
			case 8:
				m = 8;
				break;
			case 9:
				m = 10;
				break;
			case 10:
				m = 10;
				break;
			default : m = 4;
			}
			
			break;
		}
		case 6:
		{
			switch(level)
			{
			case 1:
				m = 5;
				break;
			case 2:
				m = 5;
				break;
			case 3:
				m = 6;
				break;
			case 4:
				m = 6;
				break;
			case 5:
				m = 7;
				break;
			case 6:
				m = 7;
				break;
			case 7:
				m = 8;
				break;
			case 8:
				m = 10;
				break;
			case 9:
				m = 10;
				break;
			case 10:
				m = 12;
				break;
			default : m = 2;
			}
			
			break;
		}
		default: break;
		}
		
		return m;
	}
	
	/**
	 * Back never calls super. It stops playback, cancels any solver in random or custom play, and
	 * starts the menu activity with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	@Override
	public void onBackPressed()
	{			
		if(animPlaying)
			timer.cancel();
			
		if(randomPlay || customPlay)
		{
			solGenerator.cancel(true);
			// lights is created only inside doInBackground, so it may still be null here.
			if(lights != null)
				lights.cancelled = true;
			Intent intent = new Intent(this, ChoiceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			this.startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, LevelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
			intent.putExtra(EXTRA_SIZE, size);
			this.startActivity(intent);
		}		
	}
	
	/**
	 * Solves the grid snapshot off the UI thread and stores the Lights instance and its answer in
	 * the activity's lights and sol fields. onPostExecute runs on the UI thread and relabels the
	 * button to show the solution is ready; the returned empty string is not read.
	 */
	private class SolutionGenerator extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			lights = new Lights(grid);
			
			sol = lights.lightsOut();
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String s)
		{
			Button button = (Button) findViewById(R.id.backButtonId);
			button.setText(LightsActivity.this.
					getResources().getString(R.string.solution));
		}
	}
}
