/*
 * Builds one reward dialog from the trainingevent_goodjob layout and refills it on each show call
 * with a heading, a reward text, a box background and a reward picture. The picture comes from a
 * bitmap, a store item or a reward model. Each public show overload fills the views and opens the
 * dialog when the layout was inflated. The OK button cancels the dialog and rebuilds the reward
 * list on the owning main screen. Dismissal clears the pictures and runs, once, any callback
 * handed to the five-argument show. Back, search and menu keys are swallowed, so the dialog closes
 * through the OK button or hide().
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventRewardHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;

import java.util.concurrent.Callable;

public class TrainingEventGoodJobScreen implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener{
	
	private TrainingEventMainScreen trainingEventMainScreen = null;
	private Dialog dialog = null;
	private View view = null;
	
	/**
	 * Stored by the five-argument show and run in onDismiss. It is cleared before the call, so
	 * each stored callback fires at most once.
	 */
	private Callable<Void> callback;
	
	private Button okButton = null;
	private TextView successHeading = null;
	private TextView rewardText = null;
	private TextView claimText = null;
	private RelativeLayout rewardLayout = null;
	private ImageView rewardImageView = null;
	private ProgressBar goodJobPB = null;
	
	/**
	 * Both bitmaps are loaded without caching on each show. onDismiss takes them out of the views
	 * and sets these fields back to null.
	 */
	private Bitmap rewardLayoutBitmap = null;
	private Bitmap rewardBitmap = null;

	public TrainingEventGoodJobScreen(final TrainingEventMainScreen main){
		trainingEventMainScreen = main;
		// If the inflater or the inflated view is null, the dialog and every view field stay null.
		LayoutInflater layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(BaseActivity.getContext().LAYOUT_INFLATER_SERVICE);
		if(layoutInflater != null){
			view = layoutInflater.inflate(R.layout.trainingevent_goodjob, (ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
			if(view != null){
				successHeading = (TextView)view.findViewById(R.id.successHeading);
				rewardText = (TextView)view.findViewById(R.id.rewardText);
				claimText = (TextView)view.findViewById(R.id.claimText);
				rewardLayout = (RelativeLayout)view.findViewById(R.id.rewardLayout);
				okButton = (Button)view.findViewById(R.id.okButton);
				rewardImageView = (ImageView)view.findViewById(R.id.rewardImageView);
				goodJobPB = (ProgressBar)view.findViewById(R.id.goodJobPB);
				
				okButton.setOnClickListener(this);
				
				rewardLayout.setVisibility(RelativeLayout.VISIBLE);
				
				new GameUIManager().setTypeFace(successHeading, Typeface.NORMAL);
				new GameUIManager().setTypeFace(rewardText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(claimText, Typeface.NORMAL);
				okButton.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
				
				// Starts with an empty picture and background. Both bitmap fields are still null
				// at this point.
				rewardImageView.setImageBitmap(null);
				TextureManager.getInstance().unRegisterBitmap(rewardBitmap);
				rewardLayout.setBackgroundDrawable(null);
				TextureManager.getInstance().unRegisterBitmap(rewardLayoutBitmap);

				// This object is both key and dismiss listener: onKey blocks back, search and
				// menu, and onDismiss resets state after every close.
				dialog = new Dialog(BaseActivity.getContext(), R.style.LigthGrey);
				dialog.setContentView(view);
				dialog.setOnKeyListener(this);
				dialog.setOnDismissListener(this);
			}
		}
		
	}
	/**
	 * Cancelling a dialog also dismisses it, so this leads to onDismiss and to any stored
	 * callback.
	 */
	public void hide(){
		dialog.cancel();
	}
	@Override
	public void onClick(View view) {
		// Disables OK at once so a second tap cannot run the list refresh twice. Unknown ids
		// re-enable it in the default branch, and onDismiss re-enables it after hide().
		actionOnUI(false);
		switch(view.getId()){
		case R.id.okButton:
			hide();
			if(trainingEventMainScreen != null){
				// After closing, refreshes the home tab count from TFTrainingEventHandler. It then
				// sets a new RewardListAdapter on the main screen's reward list and scrolls to the
				// adapter's selection position.
				trainingEventMainScreen.setHomeNotificationText(TFTrainingEventHandler.getInstance().getHomeTabNotificationCount());
				if(trainingEventMainScreen.getView() != null){
					final ListView rewardView = (ListView) trainingEventMainScreen.getView().findViewById(R.id.rewardList);
					final RewardListAdapter adapter = new RewardListAdapter(trainingEventMainScreen);
					if(rewardView != null){
						rewardView.setAdapter(adapter);
						rewardView.setSelection(adapter.getListSelectionPosition());
					}
				}
			}
			break;
		default:
			actionOnUI(true);
			break;
		}
	}
	private void actionOnUI(final boolean enabled){
		okButton.setEnabled(enabled);
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Returning true consumes back, search and menu, so these keys cannot close the dialog.
		// Any other key returns false and is handled normally.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH ||
				keyCode == KeyEvent.KEYCODE_MENU ){
			returnValue = true;
		}
		return returnValue;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Re-enables OK for the next showing and drops both bitmaps, so a later show starts with
		// an empty picture and background.
		actionOnUI(true);
		
		rewardImageView.setImageBitmap(null);
		rewardBitmap = null;
		rewardLayout.setBackgroundDrawable(null);
		rewardLayoutBitmap = null;

		if(callback != null)
		{
			// Copies the callback and clears the field before calling it. A callback that reopens
			// this screen with a new callback therefore keeps that new one. Exceptions from call()
			// are logged and not rethrown.
			Callable<Void> pending = callback;
			callback = null;
			try {
				pending.call();
			} catch (Exception e) {
				GapiLog.e("TariningEventGoodJobScreen" ,e );;
			}
		}
	}
	public void show(String successHeadingText, String rewardTextString, Bitmap rewardImage, boolean showUnlockImage){
		TapFishUtil.callSystemGCAndFinalization();
		// The claim text is hidden by the text-and-picture overloads and made visible only by the
		// reward-model overload.
		claimText.setVisibility(RelativeLayout.INVISIBLE);
		if(successHeading != null){
			successHeading.setText(successHeadingText);
		}
		if(rewardText != null){
			rewardText.setText(rewardTextString);
		}
		show(rewardImage);
	}
	/**
	 * Same steps as the bitmap overload, but the picture is loaded from a store item by the
	 * private show(StoreVirtualItem).
	 */
	public void show(String successHeadingText, String rewardTextString, StoreVirtualItem rewardImage, boolean showUnlockImage){
		TapFishUtil.callSystemGCAndFinalization();
		claimText.setVisibility(RelativeLayout.INVISIBLE);
		if(successHeading != null){
			successHeading.setText(successHeadingText);
		}
		if(rewardText != null){
			rewardText.setText(rewardTextString);
		}
		show(rewardImage);
	}
	public void show(String successHeadingText, String rewardTextString, final StoreVirtualItem rewardImage, final boolean showUnlockImage, Callable<Void> callback){
		TapFishUtil.callSystemGCAndFinalization();
		claimText.setVisibility(RelativeLayout.INVISIBLE);
		if(successHeading != null){
			successHeading.setText(successHeadingText);
		}
		if(rewardText != null){
			rewardText.setText(rewardTextString);
		}
		show(rewardImage);
		// Set after the dialog opens. onDismiss runs it when this showing closes.
		this.callback = callback;
	}
	
	/**
	 * Chooses the picture by reward type. Coins and bucks use cached textures and hide the
	 * spinner. Items parse the reward value and load the store icon, either locally or by
	 * download. Any other type leaves the image view unchanged.
	 */
	public void show(TFTrainingEventRewardModel rewardModel, boolean showUnlockImage){
		TapFishUtil.callSystemGCAndFinalization();
		claimText.setVisibility(RelativeLayout.VISIBLE);
		if(view !=null){
			
			actionOnUI(true);

			rewardLayoutBitmap = TextureManager.getInstance().getNonCachedBitmap("breedingevent_box");
			if(rewardLayoutBitmap != null && !rewardLayoutBitmap.isRecycled()){
				rewardLayout.setBackgroundDrawable(new BitmapDrawable(rewardLayoutBitmap));
			}
			
			switch(rewardModel.getRewardType()){
			case TFTrainingEventRewardHandler.COINS:
				goodJobPB.setVisibility(ProgressBar.GONE);
				rewardImageView.setImageBitmap(TextureManager.getInstance().getBitmap("reward_coins"));
				break;
			case TFTrainingEventRewardHandler.BUCKS: // fish bucks
				goodJobPB.setVisibility(ProgressBar.GONE);
				rewardImageView.setImageBitmap(TextureManager.getInstance().getBitmap("reward_bucks"));
				break;
			case TFTrainingEventRewardHandler.ITEMS: // store item, value is "storeID_catID_itemID"
				goodJobPB.setVisibility(ProgressBar.VISIBLE);
				String rewardString = rewardModel.getRewardValue();
				// The value is split at its first and last underscore: "3_12_45" gives storeID 3,
				// catID 12 and itemID 45. A value without two separate underscores makes a
				// substring call throw.
				short storeID = TapFishUtil.parseShort(rewardString.substring(0,rewardString.indexOf("_")));
				short catID = TapFishUtil.parseShort(rewardString.substring(rewardString.indexOf("_") + 1,rewardString.lastIndexOf("_")));
				short itemID = TapFishUtil.parseShort(rewardString.substring(rewardString.lastIndexOf("_") + 1));
				StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeID,catID,itemID);
				if(virtualItem != null){
					// Local items are decoded at once, and the spinner is hidden when the bitmap
					// is usable. Remote items are passed, with the image view and spinner, to
					// downloadStoreItemIcon, whose listener here takes no action.
					if(virtualItem.isLocal())
					{
						rewardBitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem,"store");
						if(rewardImageView != null && rewardBitmap != null && ! rewardBitmap.isRecycled() ){
							rewardImageView.setImageBitmap(rewardBitmap);
							goodJobPB.setVisibility(ProgressBar.GONE);
						}
					
					}
					else
					{
						TapFishUtil.downloadStoreItemIcon(virtualItem, "store", rewardImageView, goodJobPB, new TFStoreItemIconListener() {
							
							@Override
							public void onSuccess(StoreVirtualItem item, Bitmap bitmap) 
							{
							}
							
							@Override
							public void onFailure() 
							{
								
							}
						});
					}
				}
				break;
			default:
				break;
			}
			dialog.show();
		}
	}
	/**
	 * Loads the box background and sets the given picture; a null picture leaves it empty.
	 * goodJobPB visibility is not changed here.
	 */
	private void show(Bitmap rewardImage){
		if(view !=null){
			
			actionOnUI(true);

			rewardLayoutBitmap = TextureManager.getInstance().getNonCachedBitmap("breedingevent_box");
			if(rewardLayoutBitmap != null && !rewardLayoutBitmap.isRecycled()){
				rewardLayout.setBackgroundDrawable(new BitmapDrawable(rewardLayoutBitmap));
			}
			rewardImageView.setImageBitmap(rewardImage);
			dialog.show();
		}
	}
	/**
	 * Remote items are read through the cached getBitmap from the thumbnail path plus
	 * "/thumb.png". The spinner is hidden only when an unrecycled bitmap arrives. A null item
	 * opens the dialog with no picture.
	 */
	private void show(StoreVirtualItem rewardImage){
		if(view !=null){
			
			actionOnUI(true);

			rewardLayoutBitmap = TextureManager.getInstance().getNonCachedBitmap("breedingevent_box");
			if(rewardLayoutBitmap != null && !rewardLayoutBitmap.isRecycled()){
				rewardLayout.setBackgroundDrawable(new BitmapDrawable(rewardLayoutBitmap));
			}
			if(rewardImage != null){
				if(rewardImage.isLocal())
				{
					rewardBitmap = TextureManager.getInstance().getNonCachedBitmap(rewardImage,"store");
				}
				else
				{
					rewardBitmap = TextureManager.getInstance().getBitmap(rewardImage.getThumbnailPath() + "/thumb.png");
				}
				if(rewardImageView != null && rewardBitmap != null && ! rewardBitmap.isRecycled() ){
					rewardImageView.setImageBitmap(rewardBitmap);
					goodJobPB.setVisibility(ProgressBar.GONE);
				}
			
			}
			dialog.show();
		}
	}  
}
