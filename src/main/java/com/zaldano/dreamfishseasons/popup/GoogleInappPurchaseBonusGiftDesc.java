/*
 * Shows a small dialog describing one bonus gift from the in-app purchase screen, either a store
 * item or an amount of bucks. The constructor inflates and scales the layout, sets the fonts and
 * makes the exit button dismiss the dialog. Each showBonusGift overload fills in the name, type,
 * description and image, then shows the same dialog. On dismissal it clears the static open flags
 * on GoogleInappPurchase and GoogleInappPurchaseBonusGifts.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class GoogleInappPurchaseBonusGiftDesc {
	private View view=null;
	private Dialog googleInAppBonusDescDialog=null;
	private TextView itemName=null;
	private TextView itemType=null;
	private TextView itemDesc=null;
	private ImageView itemImage=null;
	private Button exitButton = null;
	
	
	/**
	 * These flags are cleared on every dismissal, whether it comes from the exit button or another
	 * close path.
	 */
	private DialogInterface.OnDismissListener onDismissListener=new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			GoogleInappPurchase.isInfoOpen=false;
			GoogleInappPurchaseBonusGifts.isDiscOpen=false;
			view=null;
		}
	};
	
	public GoogleInappPurchaseBonusGiftDesc(Context context){
		
		// The context must be an Activity or the cast fails. The layout is inflated without a
		// parent and then scaled by ViewFactory.
		view=((LayoutInflater)((Activity)context).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inapp_bonus_item_desc, null);
		ViewFactory.getInstance().scaleView(view);
		itemName=(TextView) view.findViewById(R.id.bonus_item_itemName);
		itemType=(TextView) view.findViewById(R.id.bonus_item_itemType);
		itemDesc=(TextView) view.findViewById(R.id.bonus_item_itemDesc);
		itemImage = (ImageView) view.findViewById(R.id.inapp_bonus_desc_image);
		exitButton = (Button) view.findViewById(R.id.inapp_bonus_desc_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googleInAppBonusDescDialog.dismiss();
			}
		});
		googleInAppBonusDescDialog=new Dialog(context, R.style.Transparent);
		googleInAppBonusDescDialog.setContentView(view);
		googleInAppBonusDescDialog.setOnDismissListener(onDismissListener);
		new GameUIManager().setTypeFace(itemName, 0);
		new GameUIManager().setTypeFace(itemType, 0);
		new GameUIManager().setTypeFace(itemDesc, 0);
		// The three title labels get the same font as their value fields; they are looked up here
		// and not kept in fields.
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.bonus_item_itemName_title), 0);
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.bonus_item_itemType_title), 0);
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.bonus_item_itemDesc_title), 0);
	}
	
	public void showBonusGift(StoreVirtualItem item){
		itemName.setText(item.getName());
		itemType.setText(item.getCategory().getName());
		itemDesc.setText(item.getDescription());
		
		// Images are tried in the order "default", "1", "2". If none exists, the ImageView keeps
		// whatever drawable it showed before.
		Bitmap image = TextureManager.getInstance().getBitmap(item, "default");
		if(image == null){
			image = TextureManager.getInstance().getBitmap(item, "1");
		}
		if (image == null) {
			image = TextureManager.getInstance().getBitmap(item, "2");
		}
		
		if(image != null){
			itemImage.setImageDrawable(new BitmapDrawable(image));
		}
		googleInAppBonusDescDialog.show();
	}
	
	/**
	 * The amount is shown as text with fixed labels, so bucks = 5 gives the description "5 Fish
	 * Buck(s)".
	 */
	public void showBonusGift(int bucks){
		itemName.setText("Bucks");
		itemType.setText("Currency");
		itemDesc.setText(bucks+" Fish Buck(s)");
		
		Bitmap image = TextureManager.getInstance().getBitmap("reward_bucks");
		if(image != null){
			itemImage.setImageDrawable(new BitmapDrawable(image));
		}
		googleInAppBonusDescDialog.show();
	}
	
	
}
