package com.zaldano.dreamfishseasons.trophies;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

/**
 * This class will
 * 1). Show a new container.
 * 2). Manage two different types of modes for trophies i.e. Extendible & Limited Collectibles 
 *
 */
public class TrophyContainer 
{

	/**
	 * Lazily created single instance; the inflated view and dialog are reused by every show call
	 * while the current context stays the same.
	 */
	public static TrophyContainer mainTrophyPopUp	= null;
	private LayoutInflater layoutInflater 			= null;
	private View mainView 							= null; 
	private Dialog trophyPopUp 						= null;
	private Context context 						= null;

	private	TextView notAvailable					= null;

	/**
	 * Inflates the popup layout once and builds one Dialog with the transparent style. The view
	 * stays bound to the context current at creation.
	 */
	private TrophyContainer() 
	{
		context = BaseActivity.getContext();
		layoutInflater 	= (LayoutInflater)BaseActivity.getContext().getSystemService("layout_inflater");
		mainView		= layoutInflater.inflate(R.layout.newtrophypopup, 
				(ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game)); 
		
		TextView trophyMainText = (TextView) mainView.findViewById(R.id.TextView04);
		TextView trophyName	    = (TextView) mainView.findViewById(R.id.TextView02);
		TextView trophyInfo 	= (TextView) mainView.findViewById(R.id.TextView03);
		
		notAvailable	= (TextView)mainView.findViewById(R.id.notAvailable);
		
		new GameUIManager().setTypeFace(trophyMainText, 0);
		new GameUIManager().setTypeFace(trophyName, 0);
		new GameUIManager().setTypeFace(trophyInfo, 0);
		
		trophyPopUp = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		
		new GameUIManager().setTypeFace(notAvailable, 0);
	}

	
	/**
	 * This is the main entry point to check for two different list of trophies:
	 * 1). Extendable 
	 * 2). Limited Collectibles 
	 * @param page trophy page.
	 */
	public void show(int page)
	{
		// Forces a collection before the trophy lists are built into the view.
		TapFishUtil.callSystemGCAndFinalization();

		// Page 1 fills the view with extended trophies, page 2 with limited collectibles. Any
		// other value shows the dialog with whatever content it already holds.
		switch (page)
		{
		case 1:
		{
			TrophyHandler.getInstance().showExtendibles(mainView, trophyPopUp);
			break;
		}
		case 2:
		{
			TrophyHandler.getInstance().showLimitedCollectibles(mainView, trophyPopUp);
			break;
		}
		}
		trophyPopUp.show();		
	}

	public static TrophyContainer getInstance() 
	{		
		if(mainTrophyPopUp == null || mainTrophyPopUp.context != BaseActivity.getContext())
		{
			mainTrophyPopUp = new TrophyContainer();
		}
		return mainTrophyPopUp;
	}	
}
