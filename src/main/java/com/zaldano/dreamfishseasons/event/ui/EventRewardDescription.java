/*
 * Shows a popup describing one reward item: its name, store name, an optional description and a
 * thumbnail. The constructor inflates and scales the layout, wires an exit button that hides the
 * popup, and wraps the view in a transparent-styled Dialog. show fills the fields and uses the
 * first thumbnail the texture manager returns. Dismissing clears the view, so the next show
 * rebuilds the layout and the dialog.
 */
package com.zaldano.dreamfishseasons.event.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class EventRewardDescription {


	private Dialog eventRewardDescDialog;
	private LayoutInflater layoutInflater;
	private View view;

	private TextView itemName;
	private TextView itemDesc;
	private TextView itemType;
	private Button exitButton;
	private Bitmap rewardBitmap;
	private ImageView itemImage;



	public EventRewardDescription() {
		layoutInflater = (LayoutInflater)BaseActivity.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initializeView();
	}

	private void initializeView(){
		view = layoutInflater.inflate(R.layout.inapp_bonus_item_desc, null);
		ViewFactory.getInstance().scaleView(view);

		itemName = (TextView)view.findViewById(R.id.bonus_item_itemName);
		itemType = (TextView)view.findViewById(R.id.bonus_item_itemType);
		itemDesc = (TextView)view.findViewById(R.id.bonus_item_itemDesc);
		itemImage = (ImageView)view.findViewById(R.id.inapp_bonus_desc_image);
		
		exitButton = (Button)view.findViewById(R.id.inapp_bonus_desc_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide() keeps the dialog for reuse and does not fire the dismiss listener, so the
				// view stays set.
				eventRewardDescDialog.hide();

			}
		});

		
		
		
		eventRewardDescDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		eventRewardDescDialog.setContentView(view);
		eventRewardDescDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// A null view tells show() the layout is stale, so it calls initializeView, which
				// inflates a new view and creates a new Dialog.
				view = null;
			}
		});

		new GameUIManager().setTypeFace(itemName, 0);
		new GameUIManager().setTypeFace(itemType, 0);
		new GameUIManager().setTypeFace(itemDesc, 0);
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.bonus_item_itemName_title), 0);
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.bonus_item_itemType_title), 0);
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.bonus_item_itemDesc_title), 0);

	}

	/**
	 * Shows Dialog with Title and Description for given StoreItem
	 * @param reward
	 */
	public void show(StoreVirtualItem reward){
		// Without this rebuild after dismiss(), the findViewById calls below would run on a null
		// view.
		if(view==null){
			initializeView();
		}
		itemName.setText(reward.getName());
		itemType.setText(reward.getStoreName());
		// The dialog is reused, so an earlier reward with an empty description may have left these
		// invisible.
		itemDesc.setVisibility(View.VISIBLE);
		view.findViewById(R.id.bonus_item_itemDesc_title).setVisibility(View.VISIBLE);
		itemDesc.setText(reward.getDescription());
		// INVISIBLE rather than GONE keeps the space of the text and its title in the layout.
		if(reward.getDescription().equals("")){
			itemDesc.setVisibility(View.INVISIBLE);
			view.findViewById(R.id.bonus_item_itemDesc_title).setVisibility(View.INVISIBLE);
		}
		// Tries thumb.png under the thumbnail path, then the "default", "1" and "2" variants,
		// keeping the first non-null bitmap; if every lookup returns null, the image is cleared.
		rewardBitmap = TextureManager.getInstance().getBitmap(reward.getThumbnailPath() + "/thumb.png");
		if(rewardBitmap == null) {
			rewardBitmap = TextureManager.getInstance().getBitmap(reward, "default");
		}
		
		if(rewardBitmap == null) {
			rewardBitmap = TextureManager.getInstance().getBitmap(reward, "1");
		}
		
		if(rewardBitmap == null) {
			rewardBitmap = TextureManager.getInstance().getBitmap(reward, "2");
		}
		
		itemImage.setImageBitmap(rewardBitmap);
		eventRewardDescDialog.show();
	}
	
	public void dismiss() {
		// Unlike the exit button, this fires the dismiss listener, which nulls the view.
		eventRewardDescDialog.dismiss();
	}

}
