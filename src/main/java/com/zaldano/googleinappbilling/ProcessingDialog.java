/*
 * Shows a modal message dialog from the processing_dialog layout, optionally with a custom
 * background, that swallows every key press and touch, so the user cannot dismiss or use it until
 * code closes it.
 */
package com.zaldano.googleinappbilling;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;

public class ProcessingDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnTouchListener {
	private View view = null;
	private LayoutInflater layoutInflater = null;
	
	public ProcessingDialog(String message, int background) {
		super(BaseActivity.getContext(), R.style.LigthGrey);
		layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.processing_dialog, null);
		TextView label = (TextView)view.findViewById(R.id.message);
		label.setText(message);
		// A background of -1 keeps the layout's own background; any other value is used as a
		// drawable resource id.
		if(background != -1){
			RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.parentLayout);
			relativeLayout.setBackgroundResource(background);
		}
		setContentView(view);
		setOnKeyListener(this);
		view.setOnTouchListener(this);
		
		// The view with id text gets the game typeface; the message label set above keeps its
		// default font.
		TextView text = (TextView)view.findViewById(R.id.text);
		GameUIManager gameUIManager = new GameUIManager();
		gameUIManager.setTypeFace(text);
	}
	
	/**
	 * Returning true consumes every key, Back included, so keys never cancel the dialog.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * Returning true consumes every touch on the content view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
