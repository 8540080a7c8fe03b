/*
 * Shows a help splash for the active folklore event in a dialog and stores a preferences flag
 * marking the tutorial as seen. The constructor inflates and scales the layout, wires the cross
 * button and the dialog listeners, and captures the active event. showSplash tries to load the
 * splash background from the tutorial store item's folder, then shows the dialog. Every close path
 * ends in onDismiss, which re-enables game operations and releases the views and the dialog.
 */
package com.zaldano.dreamfishseasons.folklore.event.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;

import java.io.File;

public class HelpSplash implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener
	 {

	private RelativeLayout  storyLineView					= null;
	
	private Button cross = null;
	
	private Dialog 	    dialog				 				= null;
	private RelativeLayout imageLayout = null;
	
	private FolkloreEvent event = null;
	
	/**
	 * Requires BaseActivity.getContext() to be an Activity, because it is cast to one to find the
	 * parent view; the event captured here later supplies the splash image file name.
	 */
	public HelpSplash()
	{
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TapFishUtil.callSystemGCAndFinalization();
		storyLineView        = (RelativeLayout) inflater.inflate(R.layout.help_splash, (ViewGroup) ((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
		
		cross = (Button) storyLineView.findViewById(R.id.crossBtn);
		imageLayout = (RelativeLayout) storyLineView.findViewById(R.id.helpSplash);
		
		cross.setOnClickListener(this);
		
		event = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
		
		dialog               = new Dialog(BaseActivity.getContext(),R.style.preview_no_animation);
		dialog.setContentView(storyLineView);
		dialog.setOnKeyListener(this);
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(showListener);
		ViewFactory viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(storyLineView);
		
	}


	public void showSplash()
	{
		
		 // The tutorial item id comes from the event active at this moment, while the file name
		 // comes from the event stored by the constructor; any check below that fails leaves the
		 // layout's own background and the splash is still shown.
		 StoreVirtualItem item = TapFishUtil.getStoreVirtualItem(((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).getTutorialItemId(),"_");
		 
		 if(item != null)
		 {
			 String path = item.getPath();
			 
			 if((path != null) && (!path.equalsIgnoreCase("")))
			 {
				 File   imgFile = new File(path + "/" +event.getHelpSplashImageName());
				 if((imgFile != null) && (imgFile.exists()))
				 {
					 String bitmapPath = imgFile.getAbsolutePath();
					 
					 if((bitmapPath != null) && (!bitmapPath.equalsIgnoreCase("")))
					 {
						 Bitmap newSlideImage = TextureManager.getInstance().getBitmap(bitmapPath);
						 imageLayout.setBackgroundDrawable(new BitmapDrawable(newSlideImage));
					 }
				 }
			 }
		 }
		 
		// The completed flag is written before the dialog appears, so it is set even when no image
		// could be loaded.
		saveCompletedState();
		dialog.show();
		
	}
	
	
	@Override
	public void onClick(View v) {

		int id = v.getId();
		
		switch(id)
		{
		
		case R.id.crossBtn:
			hide();
			break;
			
			default:
				break;
		
		}
	}
	
	DialogInterface.OnShowListener showListener  = new DialogInterface.OnShowListener(){

		@Override
		public void onShow(DialogInterface dialog) {
		}
	};
	
	
	
	/**
	 * cancel() makes the dialog call onDismiss, which enables operations a second time and tears
	 * this instance down.
	 */
	public  void hide()
	{
		dialog.cancel();
		TapFishBaseActivity activity = TapFishBaseActivity.getActivity();
		activity.EnableAllOperations();
	}
	
	/**
	 * Afterwards dialog is null, so this instance must not be shown or hidden again; a new
	 * HelpSplash is needed.
	 */
	private void onDestroy()
	{
		
		if(storyLineView != null)
		{
			storyLineView.removeAllViews();
			storyLineView = null;
		}
		
		cross = null;
		imageLayout = null;
		
		dialog.cancel();
		dialog = null;
		
	
		TapFishUtil.callSystemGCAndFinalization();
	}

	/**
	 * Runs for both the cross button and the back key; an exception during teardown is logged, not
	 * rethrown.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	
		try {
			
			
			TapFishBaseActivity activity = TapFishBaseActivity.getActivity();
			activity.EnableAllOperations();
			
			onDestroy();
			TapFishUtil.callSystemGCAndFinalization();
		} catch (Exception e) {
			GapiLog.e("StoryLineScreen:", e);
		}
		
	}


	/**
	 * Returning false leaves every key, back included, to the dialog's default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		return false;
	}
	
	private void saveCompletedState()
	{
		TFSharedPreferences sharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
		String folkloreConstant = "folkloretutorialcompleted";
		String folkloreTutorialStatus = folkloreConstant;
		sharedPreferences.putBoolean(folkloreTutorialStatus, true);
	}
	
	/**
	 * Reads the key written by saveCompletedState and gives false until showSplash has run once.
	 */
	public static boolean isTutorialComplete()
	{
		boolean isTutorialCompleted = false;
		TFSharedPreferences sharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
		String folkloreConstant = "folkloretutorialcompleted";
		String folkloreTutorialStatus = folkloreConstant;
		isTutorialCompleted = sharedPreferences.getBoolean(folkloreTutorialStatus, false);
		return isTutorialCompleted;
	}

}
