/*
 * Shows one yes/no dialog, built from the trainingevent_trainingmethod_pro layout and reused
 * across showings. show fills in an amount and a bucks or coins icon. showDiscardFishPopup sets
 * the three texts and hides the icon and amount. Both store the listener that a button press
 * notifies after the dialog is cancelled. Back, search and menu keys are consumed, and dismissal
 * re-enables the buttons and drops the icon bitmap.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class TrainingEventHireAProScreen  implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener{
	
	private Dialog dialog = null;
	private View view = null;
	
	/**
	 * Replaced by each show call and kept after the dialog closes. A press calls onNoClick or
	 * onYesClick on the listener stored by the latest show.
	 */
	private ITrainingEventHireAProListener hireAProListener = null;
	
	private Button noButton = null;
	private Button yesButton = null;
	private TextView hireAProText = null;
	private TextView guaranteeText = null;
	private TextView successfulTrainingText = null;
	private TextView hireAProBucksAmount = null;
	private ImageView hireAProBucksImageView = null;
	
	private Bitmap hireAProBucksBitmap = null;
	
	public TrainingEventHireAProScreen(){
		
		LayoutInflater layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(BaseActivity.getContext().LAYOUT_INFLATER_SERVICE);
		if(layoutInflater != null){
			view = layoutInflater.inflate(R.layout.trainingevent_trainingmethod_pro, (ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
			if(view != null){
				hireAProText = (TextView)view.findViewById(R.id.hireAProText);
				guaranteeText = (TextView)view.findViewById(R.id.guaranteeText);
				successfulTrainingText = (TextView)view.findViewById(R.id.successfulTrainingText);
				hireAProBucksAmount = (TextView)view.findViewById(R.id.hireAProBucksAmount);
				noButton = (Button)view.findViewById(R.id.noButton);
				yesButton = (Button)view.findViewById(R.id.yesButton);
				hireAProBucksImageView = (ImageView)view.findViewById(R.id.hireAProBucksImageView);
				noButton.setOnClickListener(this);
				yesButton.setOnClickListener(this);
				
				new GameUIManager().setTypeFace(hireAProText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(guaranteeText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(successfulTrainingText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(hireAProBucksAmount, Typeface.NORMAL);
				noButton.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
				yesButton.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
				
				hireAProBucksImageView.setImageBitmap(null);
				
				dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
				dialog.setContentView(view);
				dialog.setOnKeyListener(this);
				dialog.setOnDismissListener(this);
			}
		}
	}
	/**
	 * Needs the layout inflated by the constructor. The buttons are enabled here only through the
	 * previous onDismiss, because this method does not call actionOnUI.
	 */
	public void showDiscardFishPopup(ITrainingEventHireAProListener listener,String bodyText, String description1, String description2){
		hireAProText.setText(bodyText);
		guaranteeText.setText(description1);
		successfulTrainingText.setText(description2);
		hireAProBucksImageView.setVisibility(ImageView.GONE);
		hireAProBucksAmount.setVisibility(ImageView.GONE);
		hireAProListener = listener;
		dialog.show();
	}
	public void show(ITrainingEventHireAProListener listener, String hireAProBucksText, String proTrainingAmountType){
		TapFishUtil.callSystemGCAndFinalization();
		if(view !=null){
			
			actionOnUI(true);
			hireAProBucksImageView.setVisibility(ImageView.VISIBLE);
			hireAProBucksAmount.setVisibility(View.VISIBLE);
			// The type is compared ignoring case, so "Bucks" or "COINS" both match. Any other type
			// leaves the image view as onDismiss left it, which is empty.
			if(proTrainingAmountType.equalsIgnoreCase("bucks")){
				hireAProBucksBitmap = TextureManager.getInstance().getNonCachedBitmap("toppanel_fishbucks");
				if(hireAProBucksImageView != null && hireAProBucksBitmap != null && ! hireAProBucksBitmap.isRecycled()){
					hireAProBucksImageView.setImageBitmap(hireAProBucksBitmap);
				}
			}else if(proTrainingAmountType.equalsIgnoreCase("coins")){
				hireAProBucksBitmap = TextureManager.getInstance().getNonCachedBitmap("toppanel_coins");
				if(hireAProBucksImageView != null && hireAProBucksBitmap != null && ! hireAProBucksBitmap.isRecycled()){
					hireAProBucksImageView.setImageBitmap(hireAProBucksBitmap);
				}
			}
			// A null amount text keeps the previous amount in place.
			if(hireAProBucksText != null){
				hireAProBucksAmount.setText(hireAProBucksText);
			}
			hireAProListener = listener;
			dialog.show();
		}
	}
	public void hide(){
		dialog.cancel();
	}
	@Override
	public void onClick(View view) {
		// Both buttons are disabled at once so a double tap cannot notify the listener twice. The
		// dialog is cancelled before the listener is called.
		actionOnUI(false);
		switch(view.getId()){
		case R.id.noButton:
			hide();
			if(hireAProListener != null){
				hireAProListener.onNoClick();
			}
			break;
		case R.id.yesButton:
			hide();
			if(hireAProListener != null){
				hireAProListener.onYesClick();
			}
			break;
		default:
			actionOnUI(true);
			break;
		}
	}
	private void actionOnUI(final boolean enabled){
			noButton.setEnabled(enabled);
			yesButton.setEnabled(enabled);
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Because these keys are consumed, the dialog closes only through yes, no or a hide()
		// call.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH ||
				keyCode == KeyEvent.KEYCODE_MENU ){
			returnValue = true;
		}
		return returnValue;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every close. It re-enables both buttons for the next showing and clears the
		// icon, so an old bitmap is not shown again.
		actionOnUI(true);
		hireAProBucksImageView.setImageBitmap(null);
		hireAProBucksBitmap = null;
	}
}
