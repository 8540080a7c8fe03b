/*
 * Shows a one-time reward dialog. The constructor inflates the popup layout against the current
 * activity's content view, scales it, applies the game typeface and wires both buttons to this
 * listener. show then fills in the earned amounts and opens the dialog, and onClick dismisses it,
 * so each instance handles a single display.
 */
package com.zaldano.dreamfishseasons.offerwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

/**
 * Dialog telling the player how much offer-wall currency was credited. Both buttons only dismiss it.
 */
public class OfferWallPopUp implements View.OnClickListener {

	private Dialog dialog = null;
	private View view = null;
	private TextView bodyText = null;
	private TextView titleText = null;
	private Button okButton = null;
	private Button closeButton = null;

	public OfferWallPopUp() {
		
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			// The content view is passed only so the layout parameters resolve. attachToRoot is
			// false because the view is placed in the dialog instead.
			view = inflater.inflate(R.layout.offer_wall_popup,
					(ViewGroup) (((Activity)BaseActivity.getContext()).findViewById(android.R.id.content)), false);
			ViewFactory.getInstance().scaleView(view);
			bodyText = (TextView) view.findViewById(R.id.bodyText);
			titleText= (TextView) view.findViewById(R.id.titleText);
			closeButton= (Button) view.findViewById(R.id.closeButton);
			okButton= (Button) view.findViewById(R.id.okButton);
			GameUIManager uiMgr =new GameUIManager();
			uiMgr.setTypeFace(bodyText);
			uiMgr.setTypeFace(titleText);
			uiMgr.setTypeFace(okButton);
			dialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
			dialog.setContentView(view);
			closeButton.setOnClickListener(this);
			okButton.setOnClickListener(this);
		}
	}
	
	public void show(long bucks , long coins) {
		String bodyTextStr = "Thanks for your support. You have earned ";
		// The wording depends on which amounts are positive. For example, bucks 50 and coins 0
		// gives "...You have earned 50 bucks." If neither amount is positive, the sentence ends
		// after "earned ".
		if(bucks > 0 && coins > 0)
		{
		bodyTextStr += bucks +" bucks and "+ coins + " coins.";
		}
		else if(bucks > 0)
		{
			bodyTextStr += bucks +" bucks.";
		}
		else if(coins > 0)
		{
			bodyTextStr += coins + " coins.";
		}
		bodyText.setText(bodyTextStr);
		dialog.show();		
		
	}

	/**
	 * The dialog is dismissed, not only hidden, since each reward builds a new popup.
	 */
	private void hide() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeButton:
		case R.id.okButton:
			hide();
			break;
	}	
}

}
