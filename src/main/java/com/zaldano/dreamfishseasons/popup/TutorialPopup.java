/*
 * Shows the game tutorial in a `PopupWindow` as nine messages, read from `GapiConfig`, with a
 * numbered heading. The Continue button advances one message at a time, and `proceed` advances
 * only when the caller's step matches the current one. Reaching the last message hides Continue.
 * Closing dismisses the window. `SetPosition` supplies the position and size that `show` applies.
 * Dismissal clears every reference and tells `PopUpManager`, so an instance cannot be shown again.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;

import java.util.ArrayList;

public class TutorialPopup extends TapFishPopUp
{
	/**
	 * Size and position set by `SetPosition` and applied by `show`; they are 0 until then.
	 */
	private int width, height;
	private int x, y;
	private Button tutorialClose = null;
	private Button tutorialContinue = null;
	private TextView tutorialNumber = null;
	private TextView tutorialText = null;
	private PopupWindow popupWindow = null;
	Activity activity = null;
	View view = null;
	LayoutInflater layoutInflater;
	ArrayList<String> tutorialMessages = null;
	/**
	 * Zero-based index of the message on screen; the heading shows it plus one.
	 */
	public Integer index_messages = 0;

	public TutorialPopup ()
	{
		activity = ( Activity ) BaseActivity.getContext ( );
		layoutInflater = ( LayoutInflater ) activity.getSystemService ( BaseActivity.LAYOUT_INFLATER_SERVICE );
		view = layoutInflater.inflate ( R.layout.tapfishtutorial , ( ViewGroup ) activity.findViewById ( R.layout.game ) );
		tutorialClose = ( Button ) view.findViewById ( R.id.tutorialclose );
		new GameUIManager ( ).setStandardButton ( tutorialClose , R.layout.button_pressed );

		tutorialContinue = ( Button ) view.findViewById ( R.id.tutorial_continue );
		new GameUIManager ( ).setStandardButton ( tutorialContinue , R.layout.button_pressed );

		tutorialNumber = ( TextView ) view.findViewById ( R.id.tutorialnumber );
		tutorialText = ( TextView ) view.findViewById ( R.id.tutorial_text );

		// List order is display order, so the message with id "tutorial_popup_message9" is the
		// fifth one shown.
		tutorialMessages = new ArrayList<String> ( 9 );
		tutorialMessages.add ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_message1" ) );
		tutorialMessages.add ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_message2" ) );
		tutorialMessages.add ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_message3" ) );
		tutorialMessages.add ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_message4" ) );
		tutorialMessages.add ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_message9" ) );
		tutorialMessages.add ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_message5" ) );
		tutorialMessages.add ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_message6" ) );
		tutorialMessages.add ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_message7" ) );
		tutorialMessages.add ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_message8" ) );
		tutorialContinue.setOnClickListener ( this.tutorialContinueListener );
		tutorialClose.setOnClickListener ( this.tutorialCloseListener );

		popupWindow = new PopupWindow ( view );
		popupWindow.setAnimationStyle ( R.style.Animation_Popup );
		popupWindow.setOnDismissListener ( dismissListener );
		// The heading starts at 1 to match index 0.
		tutorialNumber.setText ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_heading" ) + " 1" );
		tutorialText.setText ( tutorialMessages.get ( index_messages ) );
		tutorialContinue.setText ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_continue" ) );
		tutorialClose.setText ( GapiConfig.getInstance ( ).getMsgById ( "close" ) );
	}

	@Override
	public void show ( )
	{
		// Shows the window at the origin, then moves and resizes it to the values from
		// `SetPosition`.
		popupWindow.showAtLocation ( view , Gravity.NO_GRAVITY , 0 , 0 );
		popupWindow.update ( x , y , width , height );
	}

	public View.OnClickListener tutorialContinueListener = new View.OnClickListener ( )
	{
		@Override
		public void onClick ( View v )
		{
			try
			{
				// Example: going from index 7 to 8 shows the ninth message, heading 9, and because
				// 8 is the last index, Continue disappears.
				index_messages++;
				if ( index_messages < tutorialMessages.size ( ) )
				{
					String message = tutorialMessages.get ( index_messages );
					tutorialText.setText ( message );
					Integer numbertoShow = index_messages + 1;
					tutorialNumber.setText ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_heading" ) + " " + numbertoShow.toString ( ) );
					if ( index_messages >= tutorialMessages.size ( ) - 1 )
					{
						tutorialContinue.setVisibility ( View.GONE );
						updateTutorialStatusInPref ( );
					}
				}
			}
			catch ( Exception e )
			{
				// After dismissal the fields are null, so a late click throws here and the error
				// is only logged.
				GapiLog.e ( "TutorialPopup" , e );
			}
		}
	};

	public View.OnClickListener tutorialCloseListener = new View.OnClickListener ( )
	{
		@Override
		public void onClick ( View v )
		{
			if ( popupWindow != null )
			{
				popupWindow.dismiss ( );
				// Dismissing runs `dismissListener`, which releases this popup.
				updateTutorialStatusInPref ( );
			}
		}
	};

	private void updateTutorialStatusInPref ( )
	{
	}

	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener ( )
	{

		@Override
		public void onDismiss ( )
		{
			// Drops every view and data reference and reports the popup hidden; `show` cannot be
			// called on this instance afterwards because `popupWindow` is null.
			tutorialClose = null;
			tutorialContinue = null;
			tutorialNumber = null;
			tutorialText = null;
			popupWindow = null;
			layoutInflater = null;
			activity = null;
			view = null;
			tutorialMessages = null;
			PopUpManager.getInstance ( ).hide ( TutorialPopup.class );
		}
	};

	/**
	 * Advances the tutorial from game actions only when `option` equals the current index and no
	 * neighbour view is showing. For example, at index 2, `proceed(2)` moves to 3 and `proceed(1)`
	 * is ignored.
	 */
	public void proceed ( int option )
	{
		try
		{
			if ( !SocialManager.getInstance ( ).neighborShowing && index_messages == option )
			{
				index_messages++;
				if ( index_messages < tutorialMessages.size ( ) )
				{
					String message = tutorialMessages.get ( index_messages );
					tutorialText.setText ( message );
					Integer numbertoShow = index_messages + 1;
					tutorialNumber.setText ( GapiConfig.getInstance ( ).getMsgById ( "tutorial_popup_heading" ) + " " + numbertoShow.toString ( ) );
					if ( index_messages >= tutorialMessages.size ( ) - 1 )
					{
						tutorialContinue.setVisibility ( View.GONE );
						updateTutorialStatusInPref ( );
					}
				}
			}
		}
		catch ( Exception e )
		{
			GapiLog.e ( "TutorialPopup" , e );
		}
	}

	@Override
	public void hide ( )
	{
		if ( popupWindow != null )
			popupWindow.dismiss ( );
	}

	public boolean isShowing ( )
	{
		if ( popupWindow != null && popupWindow.isShowing ( ) )
			return true;
		else
			return false;
	}

	public static void onDestroy ( )
	{
	}

	/**
	 * Must be called before `show`, or the window is updated to position and size 0.
	 */
	public void SetPosition ( int x , int y , int width , int height )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
