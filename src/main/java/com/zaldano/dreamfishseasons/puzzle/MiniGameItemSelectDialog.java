/*
 * Builds and shows a minigame chooser dialog for the minigame category that MinigameHandler
 * currently holds: a cover flow of its games, three difficulty buttons, a personal best read from
 * default shared preferences, and a strip of category rewards. The constructor runs init, which
 * shows the dialog, and then registers the instance with the activity so outside code can call
 * refreshScore and enableGoButton. The difficulty field is set by the button listener and read
 * when Go is pressed, which launches MinigamePlayActivity with the selected game's extras.
 * Dismissing the dialog drops the widget references and calls MinigameHandler.onDestroy.
 */
package com.zaldano.dreamfishseasons.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.minigame.MinigameHandler;
import com.zaldano.dreamfishseasons.popup.minigames.MiniGamesPopUp;
import com.zaldano.dreamfishseasons.puzzle.coverflow.CoverFlow;
import com.zaldano.dreamfishseasons.puzzle.coverflow.ReflectingImageAdapter;
import com.zaldano.dreamfishseasons.puzzle.coverflow.ResourceImageAdapter;
import com.zaldano.googleinappbilling.ProcessingDialog;

import java.util.ArrayList;

public class MiniGameItemSelectDialog {
	
	/**
	 * Starts as "easy" to match the Easy button, which init highlights at startup.
	 */
	private String difficulty = "easy";
	private Button buttonEasy = null;
	private Button buttonMedium = null;
	private Button buttonHard = null;
	private Button closeButton = null;
	private Button backButton = null;
	private Button miniGameGoButton= null;
	private TextView uiTitletv = null;
	private TextView miniGameName = null;
	private TextView rewardsTitle = null;
	
	private TextView personalBestTextView = null;
	
	
	private String[] imagePaths;
	private Intent intent;

	/**
	 * init builds and shows the dialog before this instance is registered with the activity.
	 */
	@SuppressWarnings("static-access")
	public MiniGameItemSelectDialog() {
		this.init();
		TapFishBaseActivity.getActivity().setMiniGameItemSelectDialog(this);
	}

	@SuppressWarnings("deprecation")
	public void init(){
		
		// The context is cast to Activity to get its inflater, so BaseActivity.getContext must
		// return an Activity here.
		LayoutInflater miniGameInflator = ((Activity) BaseActivity.getContext()).getLayoutInflater();
		final View child = miniGameInflator.inflate(
				R.layout.minigames_items, null);
		final Dialog itemSelectDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
	
		// Setting dialogcontent
		itemSelectDialog.setContentView(child, new ViewGroup.LayoutParams(800, 480));
		// onDismissListener is a field initializer, so it already holds its listener when the
		// constructor body calls init.
		itemSelectDialog.setOnDismissListener(onDismissListener);
		// With cancel turned off, the back key does not close the dialog; only the close and back
		// buttons dismiss it.
		itemSelectDialog.setCancelable(false);
		
		GameUIManager uiManager = new GameUIManager();
		final MinigameHandler minigameHandler = MinigameHandler.getInstance();
		final ArrayList<StoreVirtualItem> minigamesList = minigameHandler.getCurrentCategoryVirtualItemsList();
		// The path array is built from minigamesList, so a cover flow position indexes both in
		// step; Go and selection handling depend on that.
		imagePaths = minigameHandler.getCurrentCategoryVirtualItemsPathList(minigamesList);
		
		// Cover Flow
		final CoverFlow cf = (CoverFlow) child.findViewById(R.id.coverflow);

		ResourceImageAdapter ria= new ResourceImageAdapter(BaseActivity.getContext(), imagePaths);
		ReflectingImageAdapter coverImageAdapter = new ReflectingImageAdapter(ria, imagePaths);
		cf.setImagesPaths(imagePaths);
		cf.setAdapter(coverImageAdapter);
		// Position 0 matches the name and score that init fills in from minigamesList.get(0),
		// which needs at least one game in the category.
		cf.setSelection(0, true);
		
		// A single Intent is reused; each Go press replaces its extras because putExtra overwrites
		// the same keys.
		intent = new Intent(BaseActivity.getContext(), MinigamePlayActivity.class);
		
		miniGameName = (TextView) child.findViewById(R.id.PuzzleNameTextView);
		this.personalBestTextView = (TextView) child.findViewById(R.id.PuzzleScoreTextView );
		buttonEasy = (Button) child.findViewById(R.id.difficultyEasy);
		buttonMedium = (Button) child.findViewById(R.id.difficultyMedium);
		buttonHard = (Button) child.findViewById(R.id.difficultyHard);
		closeButton = (Button)child.findViewById(R.id.menu_popup_closeBtn);
		backButton = (Button)child.findViewById(R.id.menu_popup_backBtn);
		miniGameGoButton = (Button)child.findViewById(R.id.go_button);
		uiTitletv = (TextView) child.findViewById(R.id.TitleTextView); 
		rewardsTitle = (TextView) child.findViewById(R.id.minigame_reward_title);
		
		buttonEasy.setOnClickListener(new difficultyClickListener());
		buttonMedium.setOnClickListener(new difficultyClickListener());
		buttonHard.setOnClickListener(new difficultyClickListener());
		
		final Drawable dSelected =BaseActivity.getContext().getResources().getDrawable(R.drawable.minigame_button_selected);
		buttonEasy.setBackgroundDrawable(dSelected);
		
		uiTitletv.setText(minigameHandler.getCurrentCategoryModel().getName());
		this.miniGameName.setText(minigamesList.get(0).getName());
		
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		// The game id is the preferences key, and a game with no stored score shows 0.
		long bestScore = prefs.getLong(minigamesList.get(0).getId(), 0);
		this.personalBestTextView.setText("Personal Best: " + bestScore);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The registration is cleared first so the activity no longer holds this dialog
				// once it closes.
				TapFishBaseActivity.getActivity().setMiniGameItemSelectDialog(null);
				if (TapFishBaseActivity.getActivity() != null )
					TapFishBaseActivity.getActivity().EnableAllOperations();
				itemSelectDialog.dismiss();
			}
		});
		
		// Back also dismisses, but it disables operations and reopens the minigame list popup,
		// while close re-enables them.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TapFishBaseActivity.getActivity().setMiniGameItemSelectDialog(null);
				itemSelectDialog.dismiss();
				if (TapFishBaseActivity.getActivity() != null )
					TapFishBaseActivity.getActivity().DisableAllOperations();
				
				MiniGamesPopUp miniGamePopup = new MiniGamesPopUp();
				miniGamePopup.show();
				
			}
		});
		
		miniGameGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Go stays disabled after a press, and only enableGoButton turns it back on.
				miniGameGoButton.setEnabled(false);
				
				// Any processing dialog still showing is cancelled before a new one is stored, so
				// the activity's field tracks only one.
				if (((TapFishActivity)TapFishActivity.getActivity()).minigameProcessingDialog != null 
						&& ((TapFishActivity)TapFishActivity.getActivity()).minigameProcessingDialog.isShowing()) {
					((TapFishActivity)TapFishActivity.getActivity()).minigameProcessingDialog.cancel();
					((TapFishActivity)TapFishActivity.getActivity()).minigameProcessingDialog = null;
				}
				((TapFishActivity)TapFishActivity.getActivity()).minigameProcessingDialog = new ProcessingDialog("Loading.. ", -1);
				((TapFishActivity)TapFishActivity.getActivity()).minigameProcessingDialog.show();
				
				// The same selected position picks the image path here and the list entry below,
				// for example position 2 sends imagePaths[2] and the id of minigamesList.get(2).
				intent.putExtra("image", imagePaths[cf.getSelectedItemPosition()]);
				intent.putExtra("difficulty", difficulty);
				intent.putExtra("title", miniGameName.getText());
				
				StoreVirtualItem currentMiniGameVItem = minigamesList.get(cf.getSelectedItemPosition());
				// Appending an empty string turns the id into a String extra.
				intent.putExtra("game_id", currentMiniGameVItem.getId()+"");
				
				Log.i("SRA:","sramg: gameId1: " + currentMiniGameVItem.getId());
				String time = currentMiniGameVItem.getAttribute("_game_time_in_min");
				intent.putExtra("timeRemainingInMin", time);
				
				
				BaseActivity.getContext().startActivity(intent);
			}
		});
		
		cf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id)
			{
			}
		});	

		cf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int arg2, long arg3) {
				// The name and score come from the position the parent reports as selected, and
				// each change re-reads the best score from preferences.
				final String name = minigamesList.get(parent.getSelectedItemPosition()).getName();
				miniGameName.setText(name);
				
				TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
				long bestScore = prefs.getLong(minigamesList.get(parent.getSelectedItemPosition()).getId(), 0);
				personalBestTextView.setText("Personal Best: " + bestScore);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		uiManager.setTypeFace(miniGameName, 0);
		uiManager.setTypeFace(buttonEasy, 0);
		uiManager.setTypeFace(backButton, 0);
		uiManager.setTypeFace(buttonMedium, 0);
		uiManager.setTypeFace(buttonHard, 0);
		uiManager.setTypeFace(uiTitletv, 0);
		uiManager.setTypeFace(rewardsTitle, 0);
		uiManager.setTypeFace(personalBestTextView, 0);
		
		this.populateRewards(child);
		ViewFactory.getInstance().scaleView(child);
		itemSelectDialog.show();
		
	}
	
	/**
	 * Overwrites the label with the value passed in; preferences are not read again here.
	 */
	public void refreshScore(long personalBest){
		this.personalBestTextView.setText("Personal Best: " + personalBest);
	}
	
	public void enableGoButton(){
		this.miniGameGoButton.setEnabled(true);
	}
	
	/**
	 * One listener serves all three buttons: it resets every button to the normal background,
	 * highlights the clicked one, and maps its id to the difficulty string. An id outside the
	 * three leaves difficulty unchanged.
	 */
	private class difficultyClickListener implements View.OnClickListener{
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			final Drawable dSelected =TapFishBaseActivity.getContext().getResources().getDrawable(R.drawable.minigame_button_selected);
			final Drawable dNormal =TapFishBaseActivity.getContext().getResources().getDrawable(R.drawable.minigame_button_normal);
			buttonEasy.setBackgroundDrawable(dNormal);
			buttonMedium.setBackgroundDrawable(dNormal);
			buttonHard.setBackgroundDrawable(dNormal);
			
			v.setBackgroundDrawable(dSelected);
			 switch (v.getId()) {
			 case R.id.difficultyEasy:
				 difficulty = "easy";
				 break;
			 case R.id.difficultyMedium:
				 difficulty = "medium";
				 break;
			 case R.id.difficultyHard:
				 difficulty = "hard";
				 break;
			 }			
		}
	}
	
	/**
	 * Inflates one row for each reward in the current category, filling in its name, font and
	 * thumbnail from TextureManager. Null entries are skipped, so they add no row.
	 */
	private void populateRewards(final View child){
		final LinearLayout rewardContainer = (LinearLayout) child.findViewById(R.id.rewardsContainer);
		final ArrayList<StoreVirtualItem> rewardList = MinigameHandler.getInstance().getCurrentCategoryRewardsVItemList();
		for(StoreVirtualItem rVItem : rewardList){
			final View rewardItemView = ((Activity)BaseActivity.getContext()).getLayoutInflater().inflate(R.layout.minigame_reward_item, null);
			ImageView itemThumb  = (ImageView) rewardItemView.findViewById(R.id.rewardImage);
			TextView itemName = (TextView) rewardItemView.findViewById(R.id.itemStoreNameHeader);
			if(null != rVItem){
				itemName.setText(rVItem.getName());
				GameUIManager gUIManager = new GameUIManager();
				gUIManager.setTypeFace(itemName, 0);
				
				Bitmap bm = TextureManager.getInstance().getThumbnail(rVItem);				
				itemThumb.setImageBitmap(bm);
				
				rewardContainer.addView(rewardItemView);
			}
		}
	}	
	
	/**
	 * Run from the dismiss listener: it drops the widget references and then calls the utility
	 * that triggers garbage collection and finalization.
	 */
	public void onDestroy(){
		buttonEasy = null;
		buttonMedium = null;
		buttonHard = null;
		closeButton = null;
		backButton = null;
		uiTitletv = null;
		miniGameName = null;
		rewardsTitle = null;
		
		personalBestTextView = null;
		
		TapFishUtil.callSystemGCAndFinalization();
		
	}
	
	/**
	 * Dismissal clears this dialog's state first and then the shared MinigameHandler state.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(final DialogInterface dialog) {
			onDestroy();
			MinigameHandler.getInstance().onDestroy();
		}
	};
}
