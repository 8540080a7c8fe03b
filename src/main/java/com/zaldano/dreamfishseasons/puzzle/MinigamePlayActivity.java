/*
 * Runs one timed puzzle round. onCreate inflates and scales the layout and finds its views.
 * onStart unloads the tank, reads the puzzle folder, difficulty, title and time limit from the
 * launching Intent, starts a countdown and hands the image to PuzzleView. Leaving by the Exit
 * button, a pause or a stop goes through performPreFinishActions, which turns the remaining time
 * into a score and elapsed seconds on MinigameHandler, destroys the timer and drops the view
 * references. When the countdown runs out, showMinigameEndMessageDialog finishes the activity,
 * compares the score with the best stored under the static puzzleId, may award a reward item and
 * shows MinigameRewardViewPopUp.
 */
package com.zaldano.dreamfishseasons.puzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.ExceptionManager;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.minigame.MinigameHandler;
import com.zaldano.dreamfishseasons.puzzle.enums.Difficulty;
import com.zaldano.engine.common.TFTextViewTimer;
import com.zaldano.engine.common.TimerCallBack;

public class MinigamePlayActivity extends Activity {

	private PuzzleView pv = null;
	private TextView timeRemaining = null;
	private TextView gameTitle = null;

	private Bitmap image = null;
	private Difficulty _difficulty = null;
	private String puzzlePath = null;

	private AlertDialog.Builder builder = null;
	private AlertDialog alert = null;
	private ImageView preview_view = null;
	private Dialog preview_dialog = null;
	protected TFTextViewTimer timeRemainingTextViewTimer = null;

	private ImageView backgroundImage = null;
	private Button closeButton = null;
	/**
	 * Holds the time limit in milliseconds once onStart converts it; the timer callback divides it
	 * back to seconds.
	 */
	private int time;
	private TextView timerTextView;

	/**
	 * performPreFinishActions runs before super.finish, so the score and elapsed time are stored
	 * while the timer still holds its remaining time.
	 */
	@Override
	public void finish() {
		performPreFinishActions();
		TapFishUtil.callSystemGCAndFinalization();
		super.finish();

	}

	@Override
	protected void onStop() {
		super.onStop();
		
		/*
		 * we are loading the current tank here so that, in case if the
		 * gameplay activity is closed due to a call or an alarm or any other
		 * activity, the current tank is refreshed so that the appropriate
		 * gameplay fishes will start moving about again in the background.
		 */
		TankManager.getInstance().loadCurrentTank();
		
		// If finish has already run, the timer is null by now, so only the null-tolerant unload is
		// repeated here.
		performPreFinishActions();
		TapFishUtil.callSystemGCAndFinalization();

	}

	@Override
	public void onStart() {
		super.onStart();

		/*
		 * we are unloading the current tank here because we want the memory
		 * allocated for the fishes in the tank through graphic specifications
		 * to be freed up before the puzzle images are loaded.
		 */
		TankManager.getInstance().unloadCurrentTank();
		
												
		builder = new AlertDialog.Builder(this);
		// The Intent must carry the image, game_id, difficulty, title and timeRemainingInMin
		// extras; image names a folder whose 1.png is used as the faded background, the puzzle
		// picture and the cover preview.
		puzzlePath = getIntent().getStringExtra("image");
		puzzleId = getIntent().getStringExtra("game_id");
		image = TextureManager.getInstance().getBitmap(puzzlePath+"/1.png");
		
		Drawable backgroundDrawable = new BitmapDrawable(getResources(), image);
		backgroundDrawable.setAlpha(128); // 128/255 * 100 = 50%
		// backgroundImage and the other views are looked up in onCreate, so this step relies on
		// onCreate having run first.
		backgroundImage.setBackgroundDrawable(backgroundDrawable);
		
		String difficulty = getIntent().getStringExtra("difficulty");
		final String title = getIntent().getStringExtra("title");

		
		
		// For example, an extra of "3" gives 3 * 60 * 1000 = 180000 ms; a non-numeric value makes
		// parseInt throw NumberFormatException.
		time = Integer.parseInt(getIntent().getStringExtra("timeRemainingInMin"));
		time = time * 60 * 1000;
		gameTitle.setText(title);

		// Any string other than easy or medium, including unknown spellings, selects HARD.
		if (difficulty.equals("easy")) {
			_difficulty = Difficulty.EASY;
		} else if (difficulty.equals("medium")) {
			_difficulty = Difficulty.MEDIUM;
		} else {
			_difficulty = Difficulty.HARD;
		}
		
		
		// Reset to zero so an earlier round's elapsed time does not carry into this one.
		MinigameHandler.getInstance().setEllapsedTime(0);

		// The countdown is created in a Runnable posted to TapFishActivity's UI thread, so
		// timeRemainingTextViewTimer can still be null just after onStart returns.
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				timeRemainingTextViewTimer = new TFTextViewTimer(timeRemaining,
						time, new TimerCallBack() {

							@Override
							public void onFinish() {

								// The null check stops the lose path if performPreFinishActions
								// has already destroyed and cleared the timer.
								if (timeRemainingTextViewTimer != null) {
									timeRemainingTextViewTimer.onDestroy();
									timeRemainingTextViewTimer = null;
									// Elapsed time equals the full limit, in seconds.
									MinigameHandler.getInstance().setEllapsedTime(time / 1000L);
									
									String loseString = "";

									if (GapiConfig.getInstance() != null && GapiConfig.getInstance().languageResourcesHashMap != null) {		
										loseString = GapiConfig.getInstance().languageResourcesHashMap.get("minigame_lose_string_one");
									}
									// Lost round: completedInTime is false, so the dialog forces
									// the score to 0; the message comes from the language table,
									// or stays empty when that table is missing.
									MinigamePlayActivity.showMinigameEndMessageDialog(loseString,
											"You Lost!",
											MinigamePlayActivity.this, false,
											_difficulty.toString(), title);
								}

							}

						});
			}
		});

		GameUIManager gameUiManager = new GameUIManager();
		gameUiManager.setTypeFace(gameTitle, 0);
		gameUiManager.setTypeFace(timerTextView, 0);
		gameUiManager.setTypeFace(timeRemaining, 0);
		gameUiManager.setTypeFace(closeButton, 0);

		// loadPuzzle gets the image, the difficulty and a per-puzzle, per-difficulty cache folder
		// built by path().
		pv = (PuzzleView) findViewById(R.id.puzzleView);
		pv.loadPuzzle(image, _difficulty, path(puzzlePath, _difficulty.toString()), title);

		// The preview shows the whole image in a title-less dialog, and tapping the image closes
		// it.
		preview_view = (ImageView) getLayoutInflater().inflate(R.layout.puzzle_preview, null);
		preview_view.setImageBitmap(image);

		preview_dialog = new Dialog(this);

		preview_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		preview_dialog.setContentView(preview_view);

		preview_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				preview_dialog.dismiss();
			}
		});

		// Item order must match the switch indices below: 0 shows the cover preview, 1 solves, 2
		// resets by shuffling.
		final CharSequence[] items = { this.getString(R.string.show_cover),
				this.getString(R.string.solve), this.getString(R.string.reset) };

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					preview_dialog.show();
					break;
				case 1:
					pv.solve();
					break;
				case 2:
					pv.shuffle();
					break;
				}
			}

		});

		// alert is shown only from onKeyDown when the menu key is pressed.
		alert = builder.create();
		
		String miniGameType = MinigameHandler.getInstance().getCurrentCategoryModel().getName();
		FlurryHandler.logMiniGameAction("MG_Start", miniGameType, title, _difficulty.toString());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// track otherwise uncaught exceptions while debugging
		if (BaseActivity.isDebuggingOn()) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionManager());
		}
	
		// The layout is set at a fixed 800x480 and then scaled by ViewFactory at the end of
		// onCreate.
		View view = getLayoutInflater().inflate(R.layout.minigame_play, null);
		setContentView(view, new ViewGroup.LayoutParams(800, 480));

		timeRemaining = (TextView) findViewById(R.id.timer_mini_game);
		gameTitle = (TextView) findViewById(R.id.title);
		backgroundImage = (ImageView) findViewById(R.id.orignalImage);
		timerTextView = (TextView) findViewById(R.id.timerText);

		closeButton = (Button) this.findViewById(R.id.minigame_closeBtn);
		closeButton.setText("Exit");
		closeButton.setClickable(true);


		// Re-enables the Go button on the item select dialog, if that dialog exists.
		MiniGameItemSelectDialog miniGameItemSelectDialog = TapFishBaseActivity.getActivity().getMiniGameItemSelectDialog();
		if (miniGameItemSelectDialog != null) {
			miniGameItemSelectDialog.enableGoButton();
		}
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MinigamePlayActivity.this.finish();						
			}
		});


		ViewFactory viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the Show cover / Solve / Reset menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			alert.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any pause ends the round: finish stores the score from the remaining time and releases the
	 * puzzle, so play does not resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("puzzle", puzzlePath);
		outState.putString("difficulty", _difficulty.toString());
	}

	/**
	 * Rebuilds the cache path from the saved folder and difficulty, then reloads pv through the
	 * loadPuzzle overload that takes only that path.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		puzzlePath = savedState.getString("puzzle");
		_difficulty = Difficulty.getEnumFromString(savedState.getString("difficulty"));
		pv.loadPuzzle(path(puzzlePath, _difficulty.toString()));
	}

	/**
	 * Uses the external cache dir when external storage is mounted, otherwise the internal cache;
	 * puzzle "p1" gives <cache>/p1/<difficulty>/ with a trailing slash.
	 */
	private String path(String puzzle, String difficulty) {
		String resultPath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			resultPath = getExternalCacheDir().getAbsolutePath() + "/" + puzzle + "/" + difficulty + "/";
		} else {
			resultPath = getCacheDir().getAbsolutePath() + "/" + puzzle + "/" + difficulty + "/";
		}
		return resultPath;
	}

	/**
	 * Example: a 3-minute limit with 45000 ms left gives time 45, a score of scoring factor * 45
	 * and an elapsed time of 180 - 45 = 135 seconds. With no time left, the score is 0 and the
	 * elapsed time equals the full limit.
	 */
	private void performPreFinishActions() {
		if (timeRemainingTextViewTimer != null) {
			long time = timeRemainingTextViewTimer.getRemainingTime();
			
			if (time <= 0) {
				MinigameHandler.getInstance().setScore(0);

				// elapsed time is kept in seconds
				long totalTime = Long.parseLong(getIntent().getStringExtra("timeRemainingInMin"))*60;
				MinigameHandler.getInstance().setEllapsedTime(totalTime);

			} else { //player just completed within the time limit after solving the puzzle

				// Integer division truncates, so 45999 ms counts as 45 seconds.
				time = time/1000;
				MinigameHandler.getInstance().setScore((int) (_difficulty.getScoringFactor() * time));

				long ellapsedTime = Long.parseLong(getIntent().getStringExtra("timeRemainingInMin"))*60 - time;
				MinigameHandler.getInstance().setEllapsedTime(ellapsedTime);
			}

			timeRemainingTextViewTimer.onDestroy();
			timeRemainingTextViewTimer = null;
		}

		unloadPuzzle();
	}	

	/**
	 * Static so the static end-of-game method can key the personal best; it is set in onStart and
	 * cleared after the result popup is shown.
	 */
	private static String puzzleId = null;

	/**
	 * Finishes the calling activity before reading the score and elapsed time from
	 * MinigameHandler, so any values stored by that finish are included; context must be an
	 * Activity.
	 */
	public static void showMinigameEndMessageDialog(String message, String title, Context context,
			boolean completedInTime, final String difficulty, final String minigameName) {

		((Activity)context).finish();
		StoreVirtualItem item = null;

		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();

		long prevPersonalBest = 0;
		// The personal best is stored under puzzleId and reads as 0 when absent.
		prevPersonalBest = prefs.getLong(puzzleId, 0);
		long currentScore = MinigameHandler.getInstance().getScore();
		long ellapsedTime = MinigameHandler.getInstance().getEllapsedTime();
		
		
		//various possibilities:
		//Win-PB updated and Got item
		//Win-PB didn't get updated
		//Lost
		String minigameStatus = "Lost"; 
		
		String messageString = "";
		String rewardMessage = "";
		if (GapiConfig.getInstance() != null && GapiConfig.getInstance().languageResourcesHashMap != null) {					
			rewardMessage = GapiConfig.getInstance().languageResourcesHashMap.get("minigame_win_string_with_reward");	
			if (completedInTime) {
				messageString = GapiConfig.getInstance().languageResourcesHashMap.get("minigame_win_string_two");
			} else {
				messageString = GapiConfig.getInstance().languageResourcesHashMap.get("minigame_lose_string_two");	
			}
		}
		
		// A round not completed in time always scores 0, so it can never set a new best.
		if(completedInTime) {
			minigameStatus = "Won";
		} else {
			currentScore = 0;
		}
		
		// Example: best 120 with score 90 appends the second message on a new line; best 90 with
		// score 120 in time replaces the message with the reward text and item name, gives the
		// item and saves 120 as the new best.
		if (prevPersonalBest >= currentScore) { //in case player doesn't update his score
			message += "\n" + messageString;
		} else if (prevPersonalBest < currentScore && completedInTime) {//in case we received a new personal best + completed in time
			prevPersonalBest = currentScore;
			item = MinigameHandler.getInstance().getRewardBasedOnProbability();
			message = rewardMessage + " " + item.getName() + ".";
			TankManager.getInstance().awardMiniGameRewardItemsAsGift(item);
			prefs.putLong(puzzleId, currentScore);
			minigameStatus = "Won_Best_Score_Updated";
		}
		
		final String minigameFinalStatus = minigameStatus;
		final String miniGameType = MinigameHandler.getInstance().getCurrentCategoryModel().getName();

		MinigameRewardViewPopUp invPopup = new MinigameRewardViewPopUp();

		// Scores are cast to int for display; on dismissal the listener logs the final status and
		// resets the score and elapsed time on MinigameHandler.
		invPopup.show(item, title, message, (int) prevPersonalBest, (int) currentScore, ellapsedTime, new DialogInterface.OnDismissListener() {	

			@Override
			public void onDismiss(DialogInterface dialog) {
				
				FlurryHandler.logMiniGameAction("MG_"+minigameFinalStatus, miniGameType, minigameName, difficulty);
				MinigameHandler.getInstance().setScore(0);
				MinigameHandler.getInstance().setEllapsedTime(0);
			
			}
		});

		// Cleared after use, so the next round's onStart must set it again.
		puzzleId = null;
	}

	/**
	 * Destroys the PuzzleView and drops view, bitmap, dialog and timer references; the timer is
	 * only nulled here, so performPreFinishActions destroys it first.
	 */
	private void unloadPuzzle() {

		if (pv != null) {
			pv.onDestroy();
			pv = null;
		}

		timeRemaining = null;
		gameTitle = null;

		image = null;
		_difficulty = null;

		puzzlePath = null;
		builder = null;
		alert = null;
		preview_view = null;
		preview_dialog = null;

		timeRemainingTextViewTimer = null;
		backgroundImage = null;
		closeButton = null;
		timerTextView = null;

	}


}
