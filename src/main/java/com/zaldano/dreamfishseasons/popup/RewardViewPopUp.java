/*
 * Reuses the spin-to-win reward view, setting its name, type and description text to size 14 and
 * skipping any the parent returns as null.
 */
package com.zaldano.dreamfishseasons.popup;

import android.widget.TextView;

public class RewardViewPopUp extends SpinToWinRewardViewPopUp{

	public RewardViewPopUp() {
		super();
		TextView nameText = super.getName();
		if(nameText!=null){
			nameText.setTextSize(14);
		}

		TextView typeText= super.getType();
		if(typeText!=null){
			typeText.setTextSize(14);
		}

		TextView descText= super.getDescription();
		if(descText!=null){
			descText.setTextSize(14);
		}
	}

}
