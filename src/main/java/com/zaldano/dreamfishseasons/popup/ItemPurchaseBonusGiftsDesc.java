/*
 * Shows a dialog describing one bonus gift, either a store item or an amount of bucks. The
 * constructor inflates the layout, looks up its widgets, sets their typeface and builds the dialog
 * once; each showBonusGift overload then fills the same widgets and shows that dialog. Dismissing
 * the dialog, by the exit button or otherwise, clears the info-open flags of StoreManager,
 * FeatureCategoryManager and ItemPurchaseBonusGifts. Because the widgets are held in their own
 * fields, the instance can be shown again after a dismiss.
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
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.popup.store.FeatureCategoryManager;
import com.zaldano.dreamfishseasons.popup.store.StoreManager;

public class ItemPurchaseBonusGiftsDesc {

	private View view=null;
	private Dialog itemsBonusDescDialog = null;
	private TextView itemName, itemType, itemDesc;
	private ImageView itemImage;
	private Button exitButton;
	
	
	public ItemPurchaseBonusGiftsDesc(final Context context) {
		
		// The context is cast to Activity, so passing any other Context throws a
		// ClassCastException.
		view = ((LayoutInflater) (((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
				.inflate(R.layout.bonus_item_desc, null);
		ViewFactory.getInstance().scaleView(view);
		
		itemName = (TextView)view.findViewById(R.id.bonus_item_itemName);
		itemType = (TextView)view.findViewById(R.id.bonus_item_itemType);
		itemDesc = (TextView)view.findViewById(R.id.bonus_item_itemDesc);
		itemImage = (ImageView) view.findViewById(R.id.inapp_bonus_desc_image);
		exitButton = (Button) view.findViewById(R.id.inapp_bonus_desc_exit);
		
		// The click handler reads itemsBonusDescDialog only when clicked, so it can be set up
		// before the dialog exists.
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itemsBonusDescDialog.dismiss();
			}
		});
		
		itemsBonusDescDialog = new Dialog(context, R.style.Transparent);
		itemsBonusDescDialog.setContentView(view);
		// onDismissListener is a field initializer, which runs before the constructor body, so it
		// is already non-null here.
		itemsBonusDescDialog.setOnDismissListener(onDismissListener);
		
		new GameUIManager().setTypeFace(itemName, 0);
		new GameUIManager().setTypeFace(itemType, 0);
		new GameUIManager().setTypeFace(itemDesc, 0);
		
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.bonus_item_itemName_title), 0);
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.bonus_item_itemType_title), 0);
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.bonus_item_itemDesc_title), 0);
		
	}
	
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			StoreManager.isInfoOpen = false;
			FeatureCategoryManager.isInfoOpen = false;
			ItemPurchaseBonusGifts.isDiscOpen = false;
			// Only the root view reference is dropped; the text and image fields keep their
			// widgets, so a later showBonusGift still fills the dialog.
			view=null;
		}
	};
	
	public void showBonusGift(StoreVirtualItem item){
		
		// A null item does nothing, and the dialog is not shown.
		if(item!=null){

			itemName.setText(item.getName());
			// The item's category must be non-null, or this line throws.
			itemType.setText(item.getCategory().getName());
			itemDesc.setText(item.getDescription());
			
			// The image view is handed to the download helper, and both listener callbacks do
			// nothing, so success or failure changes nothing beyond what the helper does itself.
			TapFishUtil.downloadStoreItemIcon(item, "store", itemImage, null, new TFStoreItemIconListener() {
				
				@Override
				public void onSuccess(StoreVirtualItem storeVirtualItem, Bitmap bitmap) {
				}
				
				@Override
				public void onFailure() {
				}
			});
			
			itemsBonusDescDialog.show();
		}
	}
	
	public void showBonusGift(int bucks){
		itemName.setText("Bucks");
		itemType.setText("Currency");
		// For example, 5 bucks gives the text "5 Fish Buck(s)".
		itemDesc.setText(""+bucks+" Fish Buck(s)");
		Bitmap bitmap = TextureManager.getInstance().getBitmap("reward_bucks");
		// If the texture is missing, the image view keeps whatever it last showed.
		if(bitmap!=null)
			itemImage.setImageDrawable(new BitmapDrawable(bitmap));
		itemsBonusDescDialog.show();
	}

}
