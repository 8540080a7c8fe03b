/*
 * Builds an 800x480 transparent dialog that reports the result of a puzzle round. The constructor
 * inflates the layout from BaseActivity's context, finds the text views and the close button, and
 * scales the view. show fills in the title, message, best score, current score, time taken and an
 * optional reward image, then attaches the caller's dismiss listener. The close button passes the
 * stored best score to the item select dialog, re-enables its Go button and cancels this dialog,
 * while back, menu and search keys are swallowed.
 */
package com.zaldano.dreamfishseasons.puzzle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class MinigameRewardViewPopUp implements View.OnClickListener, DialogInterface.OnKeyListener {

    private Dialog dialog = null;
	private View view = null;
	
    private Button closeButton = null;
    private TextView title = null;
    private TextView message = null;
    private TextView personalBest = null;
    private TextView currentScore = null;
    private TextView completedIn = null;
    
    private ImageView itemImageView = null;

    /**
     * Kept from show so the close button can pass the best score on to the item select dialog.
     */
    private long personalBestValue = 0;
    
	public MinigameRewardViewPopUp() {

		
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Without an inflater, view and dialog stay null, and show does nothing.
		if (inflater != null) {
			
			view = inflater.inflate(R.layout.minigame_reward_popup, null);
			
			dialog = new Dialog(BaseActivity.getContext(),
					R.style.Transparent);		
			dialog.setContentView(view, new ViewGroup.LayoutParams(800,
					480));

			dialog.setOnKeyListener(this);

			if (view != null) {

				title = (TextView) view
				.findViewById(R.id.title);
				
				message = (TextView) view.findViewById(R.id.message);
				
				personalBest = (TextView) view.findViewById(R.id.personalBest);
				currentScore = (TextView) view.findViewById(R.id.currentScore);
				completedIn = (TextView) view.findViewById(R.id.timeCompletedIn);
				
				closeButton = (Button) view
						.findViewById(R.id.closeButton);
				
				itemImageView = (ImageView) view.findViewById(R.id.itemImageView);

				closeButton
						.setOnClickListener(this);
				
				
				GameUIManager gameUIManager = new GameUIManager();
				gameUIManager.setTypeFace(title);
				GameUIManager gameUIManager1 = new GameUIManager();
				gameUIManager1.setTypeFace(message);
				GameUIManager gameUIManager2 = new GameUIManager();
				gameUIManager2.setTypeFace(personalBest);
				GameUIManager gameUIManager3 = new GameUIManager();
				gameUIManager3.setTypeFace(currentScore);
				GameUIManager gameUIManager4 = new GameUIManager();
				gameUIManager4.setTypeFace(completedIn);

				// Starts with no image; populateInfoPopup later sets one or hides the view.
				itemImageView.setImageBitmap(null);
				itemImageView.setDrawingCacheEnabled(false);


				ViewFactory viewFactory = ViewFactory.getInstance();
				viewFactory.scaleView(view);
			}
		}
	
	}

	/**
	 * Does nothing if the view was not inflated. The dismiss listener is attached before showing
	 * and also fires when hide cancels the dialog.
	 */
	public void show(StoreVirtualItem virtualItem, String title, String message, int personalBest, int currentScore,
			long timeCompletedIn, DialogInterface.OnDismissListener myDismissListener) {
		if (view != null) {
			personalBestValue = personalBest;
			populateInfoPopup(virtualItem, title, message, personalBest, currentScore, timeCompletedIn);
			dialog.setOnDismissListener(myDismissListener);
			dialog.show();
		}		
	}
	
	public void hide() {
		dialog.cancel();
	}

	@Override
	public void onClick(View view) {

		final int id = view.getId();
		switch (id) {
		case R.id.closeButton:

			MiniGameItemSelectDialog miniGameItemSelectDialog = TapFishBaseActivity.getActivity().getMiniGameItemSelectDialog();
			if (miniGameItemSelectDialog != null) {
				miniGameItemSelectDialog.refreshScore(personalBestValue);
				miniGameItemSelectDialog.enableGoButton();
			}

			hide();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// swallow back, menu and search keys so the popup can only be closed by its button
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}
		// Returning false for other keys leaves them to the dialog's normal handling.
		return false;
	}

	public TextView getName() {
		return title;
	}

	public TextView getType() {
		return message;
	}

	/**
	 * Local items use the store texture, remote Backgrounds use the default texture, and other
	 * remote items load thumb.png under their thumbnail path.
	 */
	private void populateInfoPopup(StoreVirtualItem virtualItem, String _title, String _message, int _personalBest, int _currentScore,
			long _timeCompletedIn) {
		Bitmap previewBitmap = null;
		if (virtualItem != null) {

			if (virtualItem.isLocal()) {
				previewBitmap = TextureManager.getInstance().getBitmap(virtualItem, "store");
			} else {
				if (virtualItem.getStoreName().equalsIgnoreCase("Backgrounds")) {
					previewBitmap = TextureManager.getInstance().getBitmap(virtualItem, "default");					
				} else if (virtualItem.getStoreName().equalsIgnoreCase("Decorations") && virtualItem.isShowerable()) {
					previewBitmap = TextureManager.getInstance().getBitmap(virtualItem.getThumbnailPath()+"/thumb.png");
				} else {
					previewBitmap = TextureManager.getInstance().getBitmap(virtualItem.getThumbnailPath()+"/thumb.png");
				}
			}

			
			// A missing or recycled bitmap is skipped, which leaves the image empty.
			if (itemImageView != null && previewBitmap != null && !previewBitmap.isRecycled()){

				itemImageView.setImageBitmap(previewBitmap);

			}
		} else {
			// With no reward item the image is hidden but keeps its layout space, since INVISIBLE
			// is used instead of GONE.
			if(itemImageView != null){
				itemImageView.setVisibility(View.INVISIBLE);
			}
		}

		title.setText(_title);
		
		message.setText(_message);

		// Values are appended to the label text already in each view, so every call adds to what
		// is shown; MinigamePlayActivity builds a new popup for each result.
		personalBest.setText(((String) personalBest.getText()).concat(Html.fromHtml("<b>"+_personalBest+"</b>").toString()));
		currentScore.setText(((String) currentScore.getText()).concat(Html.fromHtml("<b>"+_currentScore+"</b>").toString()));

		// timeCompletedIn is in seconds and is converted to milliseconds for formatting; for
		// example, 135 becomes 135000.
		String time = TapFishUtil.getTimeInDashFromat(_timeCompletedIn*1000);
		completedIn.setText(((String) completedIn.getText()).concat(Html.fromHtml("<b>"+time+"</b>").toString()));


	}

}
