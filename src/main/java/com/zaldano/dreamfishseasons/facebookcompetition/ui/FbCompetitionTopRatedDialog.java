/*
 * Shows a dialog ranking like counts for the current competition. The constructor inflates and
 * scales the layout, applies fonts and wires the buttons, starts a request for fresh ratings, then
 * fills the list from the controller's cached ratings; show() refills from the cache again. A
 * successful request sorts the received list highest first and replaces the rows, while a failure
 * shows an error message and hides the spinner. Back, menu and search keys are consumed, so the
 * exit and OK buttons close it, and dismissal detaches the button listeners and runs the caller's
 * callback.
 */
package com.zaldano.dreamfishseasons.facebookcompetition.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.fbcompetition.listeners.IGetTopRatedPostNotificationListner;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;

/**
 * UI for showing the top rating.
 * 
 */
public class FbCompetitionTopRatedDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener 
{
	private LinearLayout topRatedUI;
	private TextView topRatedTitleText, topRatedSrNoText, topRatedPositionText, topRatedLikesText;
	private Button topRatedViewMore;
	private Button exitButton;
	private Button topRatedOkButton;
	private ProgressBar progressBar;
	private TextView ratingErrorMessage;
	private LinearLayout topRatedListLayout;
	/**
	 * May be null; run on each dismissal, with any exception it throws logged rather than
	 * rethrown.
	 */
	private Callable<Void> onDismissCallback;
	
	public FbCompetitionTopRatedDialog(Context context, Callable<Void> onDismissCallback)
	{
		super(context, R.style.Transparent);
		this.onDismissCallback = onDismissCallback;
		LayoutInflater myInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		topRatedUI = (LinearLayout) myInflater.inflate(R.layout.fb_competition_myrating_toprated, null);
		ViewFactory.getInstance().scaleView(topRatedUI);
		setContentView(topRatedUI);

		topRatedTitleText = (TextView) findViewById(R.id.topRatedTitleText);
		topRatedSrNoText = (TextView) findViewById(R.id.topRatedSrNoText);
		topRatedPositionText = (TextView) findViewById(R.id.topRatedPositionText);
		topRatedLikesText = (TextView) findViewById(R.id.topRatedLikesText);
		ratingErrorMessage = (TextView) findViewById(R.id.ratingErrorMessage);
		topRatedViewMore = (Button) findViewById(R.id.topRatedViewMore);
		topRatedOkButton = (Button) findViewById(R.id.topRatedOk);
		exitButton = (Button) findViewById(R.id.exitButton);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		topRatedListLayout = (LinearLayout) findViewById(R.id.topRatedItemContainerLayout);
		
 		((FrameLayout.LayoutParams)topRatedListLayout.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
		applyGameFont();
		setClickListners();
		// The request is started before the cached rows are drawn; whenever its success callback
		// runs, its sorted list replaces whatever rows are present.
		getTopRatedUsers();
		
		populateTopUserList(FbCompetitionController.getInstance().getCachedTopRatingsList());
		setOnDismissListener(this);
		setOnKeyListener(this);		
	}
	
	@Override
	public void show() 
	{
		super.show();
		// Refills from the cache each time the dialog becomes visible.
		populateTopUserList(FbCompetitionController.getInstance().getCachedTopRatingsList());
	}
	
	private void populateTopUserList(ArrayList<Integer> ratingsList)
	{
		// A null list leaves the existing rows and the spinner as they are.
		if(ratingsList != null)
		{		
			topRatedListLayout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GameUIManager uiMangager = new GameUIManager();
			
			for(int i=0; i<ratingsList.size(); i++)
			{
				int rating = ratingsList.get(i);
				LinearLayout topUser = (LinearLayout)inflater.inflate(R.layout.fb_competition_toprated_item, null);
				TextView topRatedSrNo = (TextView)topUser.findViewById(R.id.topRatedSrNo);
				TextView topRatedPosition = (TextView)topUser.findViewById(R.id.topRatedPosition);
				TextView topRatedLikes = (TextView)topUser.findViewById(R.id.topRatedLikes);

				uiMangager.setTypeFace(topRatedSrNo);
				uiMangager.setTypeFace(topRatedPosition);
				uiMangager.setTypeFace(topRatedLikes);

				// The serial number and position columns both show i + 1, because list order is
				// the ranking, e.g. the third entry shows "3" in both.
				topRatedSrNo.setText(i + 1 + "");
				topRatedPosition.setText(i + 1 + "");
				topRatedLikes.setText("" + rating);
				
				ViewFactory.getInstance().scaleView(topUser);
				topRatedListLayout.addView(topUser);
			}
			
			// The spinner is hidden only once a non-null list has been drawn.
			progressBar.setVisibility(View.GONE);
		}
		
		// Logged on every call, including a null list, so the constructor, each show() and each
		// successful request all log the event.
		String eventId = FbCompetitionController.getInstance().getEventId() + "";
		String eventName = FbCompetitionController.getInstance().getEventName();
		FlurryHandler.logFlurryf6ViewMoreUsers(eventId, eventName);
	}

	private void setClickListners() 
	{
		if (topRatedViewMore != null) 
		{
			topRatedViewMore.setOnClickListener(this);
		}
		
		if (topRatedOkButton != null) 
		{
			topRatedOkButton.setOnClickListener(this);
		}

		if (exitButton != null) 
		{
			exitButton.setOnClickListener(this);
		}
	}
	
	/**
	 * Used while the browser is opening and on dismiss, so the buttons do nothing until listeners
	 * are set again.
	 */
	private void disableClickListners() 
	{
		if (topRatedViewMore != null) 
		{
			topRatedViewMore.setOnClickListener(null);
		}
		
		if (topRatedOkButton != null) 
		{
			topRatedOkButton.setOnClickListener(null);
		}

		if (exitButton != null) 
		{
			exitButton.setOnClickListener(null);
		}		
	}

	private void applyGameFont() 
	{
		GameUIManager uiManager = new GameUIManager();
		
		uiManager.setTypeFace(topRatedTitleText);
		uiManager.setTypeFace(topRatedSrNoText);
		uiManager.setTypeFace(topRatedPositionText);
		uiManager.setTypeFace(topRatedLikesText);
		uiManager.setTypeFace(topRatedViewMore);
		uiManager.setTypeFace(topRatedOkButton);
		uiManager.setTypeFace(ratingErrorMessage);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{
			// Returning true consumes these keys, so back cannot close the dialog.
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.exitButton:
				dismiss();
				break;
			case R.id.topRatedViewMore:
				viewMoreUsers();
				break;
			case R.id.topRatedOk:
				dismiss();
				break;
		}
	}

	/**
	 * Listeners are removed before opening the URL and restored by the browser callback, so taps
	 * in between cannot open the page again.
	 */
	private void viewMoreUsers() 
	{
		disableClickListners();
		TapFishUtil.openUrlInBrowser(FbCompetitionController.getInstance().getViewMoreUrl(), new Callable<Void>() 
		{
			@Override
			public Void call() throws Exception 
			{
				setClickListners();
				return null;
			}
		});
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		disableClickListners();
		topRatedUI = null;
		// Catching here keeps a failing callback from propagating out of the dismiss handling.
		if(onDismissCallback != null)
			try 
			{
				onDismissCallback.call();
			} 
			catch (Exception e) 
			{
				GapiLog.e(getClass().getName(), e);
			}
	}
	
	private void getTopRatedUsers() 
	{
		FbCompetitionController.getInstance().getTopRated(new IGetTopRatedPostNotificationListner() 
		{			
			@Override
			public void onSuccess(ArrayList<Integer> ratingList) 
			{
				// Sorts the received list in place, highest count first, before drawing it.
				Collections.sort(ratingList, new Comparetor());
				populateTopUserList(ratingList);
				enableTopRatedButton();
			}

			@Override
			public void onFailure(String error) 
			{
				ratingErrorMessage.setText("No rating available for " + FbCompetitionController.getInstance().getEventName() + ".");
				ratingErrorMessage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		}, -1, -1);
	}

	/**
	 * Called only after a successful load; swaps the button's background, clears its padding and
	 * reattaches this dialog as its click listener.
	 */
	private void enableTopRatedButton() 
	{
		topRatedViewMore.setBackgroundResource(R.layout.button_pressed);
		topRatedViewMore.setPadding(0, 0, 0, 0);
		topRatedViewMore.setOnClickListener(FbCompetitionTopRatedDialog.this);		
	}
	
	/**
	 * Orders counts in descending order: compare(3, 10) returns 10 - 3 = 7, a positive value, so
	 * 10 sorts before 3.
	 */
	private class Comparetor implements Comparator<Integer> 
	{

		@Override
		public int compare(Integer lhs, Integer rhs) 
		{
			return rhs - lhs;
		}	
	}
}
