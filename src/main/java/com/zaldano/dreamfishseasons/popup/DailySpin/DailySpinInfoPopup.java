/*
 * Shows an info popup for one day of the daily spin, built from values in the default shared
 * preferences under keys derived from the day number. show(int) reads the claim status and the
 * reward record, fills in the name, status and image, and then opens the Dialog. A store item's
 * picture is either loaded locally by file name or fetched through Gapi, with a progress spinner
 * that stays visible until the inner icon listener reports back. Closing resets the image, and
 * dismissal removes the popup from the map kept by PopUpManager.
 */
package com.zaldano.dreamfishseasons.popup.DailySpin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.store.StoreItemIconListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.DownloadManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.popup.TapFishPopUp;

public class DailySpinInfoPopup extends TapFishPopUp {
	private Dialog infopoup = null;

	private TextView rewardName = null;
	private TextView rewardStatus = null;

	private ImageView image = null;

	private Button closeBtn = null;

	private ProgressBar pBar = null;

	View view = null;
	LayoutInflater inflater = null;

	/**
	 * Resets the image to a transparent drawable before cancelling so the previous reward's
	 * picture is not held or shown again.
	 */
	View.OnClickListener closeBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (infopoup != null && infopoup.isShowing()) {
				image.setImageResource(R.drawable.transparent6);
				infopoup.cancel();
			}

		}
	};
	/**
	 * Dismissal, whether it comes from the close button or from hide(), unregisters the popup from
	 * PopUpManager by its class.
	 */
	android.content.DialogInterface.OnDismissListener diologueDismiss = new android.content.DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

			PopUpManager.getInstance().removeFromMap(
					DailySpinInfoPopup.class);
		}
	};

	private DailySpinInfoPopup() {
		inflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService("layout_inflater");
		view = inflater.inflate(R.layout.dailyspin_info, null);

		closeBtn = (Button) view.findViewById(R.id.closebtn);
		closeBtn.setOnClickListener(closeBtnListener);

		rewardName = (TextView) view.findViewById(R.id.infoname);
		rewardName.setTypeface(new GameUIManager().getFontTypeFace());

		rewardStatus = (TextView) view.findViewById(R.id.status);
		rewardStatus.setTypeface(new GameUIManager().getFontTypeFace());

		TextView name = (TextView) view.findViewById(R.id.rewardname);
		TextView status = (TextView) view.findViewById(R.id.rewardstatus);
		name.setTypeface(new GameUIManager().getFontTypeFace());
		status.setTypeface(new GameUIManager().getFontTypeFace());

		image = (ImageView) view.findViewById(R.id.rewardimage);
		pBar = (ProgressBar) view.findViewById(R.id.imageSpinner);
		pBar.setVisibility(View.INVISIBLE);

		infopoup = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		infopoup.setOnDismissListener(diologueDismiss);
		infopoup.setContentView(view);

	}

	/**
	 * Left empty because the popup needs a day number, so callers use show(int) instead.
	 */
	@Override
	public void show() {

	}

	/**
	 * tag is the day number used in the preference keys; for tag 3 the keys are day3 and infoday3.
	 */
	public void show(int tag) {

		TapFishUtil.callSystemGCAndFinalization();
		
		TFSharedPreferences pref=TFPreferencesManager.getDefaultSharedPreferences();
		
		String statusofReward=null;
		// A stored text of "null" under dayN marks the reward as claimed; any other value,
		// including the "-1" default for a missing key, reads as pending.
		if(pref.getString(String.format("day%d",tag), "-1").equals("null"))
		{
			statusofReward="Claimed";
		}else{
			statusofReward="Claim Pending";
		}
		
		// When infodayN is missing, the fields keep their earlier contents and the dialog is
		// simply shown.
		String rewardinfo=pref.getString(String.format("infoday%d",tag), "-1");
		if(!rewardinfo.equals("-1"))
		{
			
			String info[]=DailySpinUtil.getSplitedStringwithDelimeter(rewardinfo, "_");
			// Records that start with virtualitem carry three more underscore-separated fields,
			// which together identify a store item.
			if(info !=null && info[0].equals("virtualitem"))
			{
				String viinfo[]={info[1],info[2],info[3]};
				StoreVirtualItem vi=DailySpinUtil.getRewardedStoreVirtualitem(viinfo);
	     		// If the item cannot be resolved, the method returns before the dialog is shown.
	     		if(vi == null){
	     			return;
	     		}else{
	     			
	            	 // For remote items the spinner is shown and the thumbnail loads
	            	 // asynchronously; the listener hides the spinner when the load finishes.
	            	 if(!(vi.isLocal())){
	            		 
	            		 pBar.setVisibility(View.VISIBLE);
	     				Gapi.getInstance().fetchStoreTumbnailPath(new TapFishStoreItemIconListener(image, pBar, tag), vi);

	                }else{
	                	
	                	// Local thumbnails are named from the store, category and item ids, joined
	                	// by underscores and ending in a thumb suffix.
	                	String filename=vi.getStoreVisibleId()+"_"+vi.getCategorVisibleId()+"_"+vi.getVirtualItemId()+"_"+"thumb";
	    				Bitmap imageBitmap =TextureManager.getInstance().getNonCachedBitmap(filename);
	    				image.setImageBitmap(imageBitmap);
	    				
	    				pBar.setVisibility(View.INVISIBLE);
	                	
	                }
	            	 
	            	 rewardName.setText(vi.getName());
	            	 rewardStatus.setText(statusofReward);
	     		}
				
			}else{
				// Other records are read as two fields: for "x_5" the image key is dailyspin_x and
				// the name reads "5 x".
				if(info != null && info.length ==2)
				{
					Bitmap imageBitmap =TextureManager.getInstance().getNonCachedBitmap("dailyspin_"+info[0]);
					image.setImageBitmap(imageBitmap);
					
					
				}
				rewardName.setText(info[1]+" "+info[0]);
				rewardStatus.setText(statusofReward);
			}
		}
		

		if (infopoup != null) {

			infopoup.show();
		}

	}

	@Override
	public void hide() {
		if (infopoup != null && infopoup.isShowing()) {
			infopoup.cancel();
		}

	}

	/**
	 * Applies the fetched thumbnail to the popup's image view and spinner. While
	 * DownloadManager.canceldownLoad is set, nothing is changed, except that a success callback
	 * always hides the spinner.
	 */
	private class TapFishStoreItemIconListener implements StoreItemIconListener {

		ImageView iconImage = null;
		ProgressBar iconSpinner = null;

		public TapFishStoreItemIconListener(ImageView img, ProgressBar pb,
				int rowNum) {

			iconImage = img;
			iconSpinner = pb;
		}
		
	     @Override
	     public void onDownoadingStart() {
	         
	     }

		/**
		 * On failure, the spinner is removed and the image view stays visible with whatever it
		 * already held.
		 */
		@Override
		public void onError(Constants.StatusType status, String errorDesc) {
			if (!DownloadManager.canceldownLoad) {

				if (iconSpinner != null) {
					iconSpinner.setVisibility(View.GONE);
				}

				if (iconImage != null) {
					iconImage.setVisibility(View.VISIBLE);

				}

			}

		}

		/**
		 * A null bitmap leaves the image unchanged, but the spinner is still hidden below.
		 */
		@Override
		public void onSuccess(IStoreModel stm, Bitmap bitmap) {
			if (!DownloadManager.canceldownLoad) {

				if (iconImage != null && bitmap != null) {

					iconImage.setVisibility(View.VISIBLE);
					iconImage.setImageBitmap(bitmap);
					iconImage.setVisibility(View.VISIBLE);

				}

			}
			if (iconSpinner != null) {
				iconSpinner.setVisibility(View.GONE);
			}

		}

	}

}
