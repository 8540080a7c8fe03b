/*
 * Builds and shows a lazily created singleton popup that inflates the trophy selector layout into
 * a transparent Dialog and handles clicks on its two option panels and its close button itself.
 * Every click disables the panels and cancels the dialog. The dismiss listener then re-enables all
 * operations on TapFishActivity and makes the panels clickable again. onDestroy clears the static
 * instance, so the next getInstance rebuilds the views.
 */
package com.zaldano.dreamfishseasons.trophies;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class TrophySelector implements View.OnClickListener
{
	public static TrophySelector trophySelectorPopUp	= null;
	private View view									= null;
	private Dialog trophySelectorDialog					= null;
	private LayoutInflater layoutInflater				= null;
	private RelativeLayout collectibles					= null;
	private RelativeLayout trophies						= null;
	private Button closeButton							= null;
	private TextView limitedCollectibles				= null;
	private TextView extendedTrophies					= null;

	/**
	 * Needs BaseActivity's context and TapFishActivity to exist. The content view is passed only
	 * for layout parameters, since attachToRoot is false.
	 */
	private TrophySelector()
	{
		layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.trophyselectorpopup, (ViewGroup)TapFishActivity.getActivity().findViewById(android.R.id.content), false);
		trophySelectorDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		trophySelectorDialog.setContentView(view);
		trophySelectorDialog.setOnDismissListener(onDismissListener);

		collectibles = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
		trophies = (RelativeLayout)view.findViewById(R.id.relativeLayout2);
		closeButton = (Button)view.findViewById(R.id.trophySelector_closeBtn);
		limitedCollectibles = (TextView)view.findViewById(R.id.textView1);
		extendedTrophies = (TextView)view.findViewById(R.id.textView2);
		new GameUIManager().setTypeFace(limitedCollectibles, 0);
		new GameUIManager().setTypeFace(extendedTrophies, 0);
		
		collectibles.setOnClickListener(this);
		trophies.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	public static TrophySelector getInstance()
	{
		if(trophySelectorPopUp == null)
		{
			trophySelectorPopUp = new TrophySelector();
		}
		return trophySelectorPopUp; 
	}

	public void show()
	{
		TapFishUtil.callSystemGCAndFinalization();
		
		if(null != view)
		{
			trophySelectorDialog.show();
		}
	}
	@Override
	public void onClick(View v)
	{
		int clickedId = v.getId();
		// The panels stay unclickable until onDismiss restores them after the hide below.
		EnableDisableOptions(false);
		hide();
		
		switch(clickedId)
		{
		case R.id.relativeLayout1: 
		
			break;
		case R.id.relativeLayout2: 

			break;
		case R.id.trophySelector_closeBtn: 
			break;
		}
	}

	/**
	 * Affects only the two option panels; the close button stays clickable.
	 */
	public void EnableDisableOptions(boolean clickable)
	{
		collectibles	.setClickable(clickable);
		trophies			.setClickable(clickable);
	}

	public void hide()
	{
		// cancel is called only while the dialog is showing, and it triggers the dismiss listener.
		if(trophySelectorDialog.isShowing())
		{
			trophySelectorDialog.cancel();
		}
	}
	
	/**
	 * Runs on any dismissal of the dialog, including the cancel in hide.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			TapFishActivity.getActivity().EnableAllOperations();
			TrophySelector.this.EnableDisableOptions(true);
		}
	};

	/**
	 * Drops only the static reference; the dialog itself is not dismissed here.
	 */
	public static void onDestroy()
	{
		trophySelectorPopUp = null;
	}
}
