/*
 * Shows a dialog listing the bonus gifts from a purchase: an optional bucks amount followed by
 * virtual items, shown four at a time in a horizontal strip with arrows that move the view by one
 * item. showGifts builds the combined list and a cache of item views of the same size, fills the
 * first four slots, and turns on paging when there are more than four. onClick moves the visible
 * window: right drops the first view and appends the next item, and left drops the last view and
 * puts the previous item first. Tapping an item image opens a detail popup for that list position,
 * guarded by the static isDiscOpen flag. Dismissing the dialog clears the inflated view, both
 * lists and the dialog reference.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

import java.util.ArrayList;

public class GoogleInappPurchaseBonusGifts implements View.OnClickListener
{
	/**
	 * While true, item taps open no further detail popup; it is set when a detail popup is opened.
	 */
	public static boolean isDiscOpen = false;
	private Context context;
	private LayoutInflater layoutInflater;
	private View view;
	private LinearLayout giftlayout;
	private Button leftArrow, rightArrow, exitButton;
	private TextView itemsDesc; 
	private Dialog googleInAppBonusGiftsDialog;
	/**
	 * Mixed list: at most one Integer bucks amount, always at index 0 when present, followed by
	 * StoreVirtualItem entries.
	 */
	private ArrayList<Object> gifts;
	/**
	 * One past the index of the last visible gift, so the strip shows gifts[count-4 .. count-1];
	 * for example, count 5 shows gifts 1 to 4.
	 */
	private short currentDispayItemCount = 0;
	/**
	 * Holds the built view for each gift, at the same index as in gifts; null until that view is
	 * first built.
	 */
	private ArrayList<View> giftsCache;
	
	/**
	 * Clears the info flag on GoogleInappPurchase and drops the references, so a dismissed
	 * instance holds no views or gift data.
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() 
	{
		@Override
		public void onDismiss(DialogInterface dialog) 
		{
			GoogleInappPurchase.isInfoOpen = false;
			view = null;
			giftsCache = null;
			gifts = null;
			googleInAppBonusGiftsDialog = null;
		}
	};
	
	/**
	 * The context is cast to Activity, so it must be one; both arrows start hidden until showGifts
	 * knows how many gifts there are.
	 */
	public GoogleInappPurchaseBonusGifts(Context context)
	{
		this.context = context;
		layoutInflater = (LayoutInflater) ((Activity)context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.inapp_bonus_multipleitems, null);
		
		ViewFactory.getInstance().scaleView(view);
		giftlayout = (LinearLayout) view.findViewById(R.id.giftListLayout);
		
		leftArrow = (Button) view.findViewById(R.id.bonus_items_left_arrow);
		rightArrow = (Button) view.findViewById(R.id.bonus_items_right_arrow);
		leftArrow.setVisibility(Button.INVISIBLE);
		rightArrow.setVisibility(Button.INVISIBLE);
		
		exitButton = (Button) view.findViewById(R.id.inapp_bonus_exit);
		exitButton.setOnClickListener(this);
		itemsDesc = (TextView) view.findViewById(R.id.receive_item_msg);
		googleInAppBonusGiftsDialog = new Dialog(context, R.style.Transparent);
		googleInAppBonusGiftsDialog.setContentView(view);
		googleInAppBonusGiftsDialog.setOnDismissListener(onDismissListener);
		
		GameUIManager ui = new GameUIManager();
		ui.setTypeFace(itemsDesc, 0);
		ui.setTypeFace((TextView)view.findViewById(R.id.bonusitem_header), 0);
		
		itemsDesc.setText(GapiConfig.getInstance().getMsgById("bonus_package_description"));
		gifts = new ArrayList<Object>();
	}
	
	/**
	 * Replaces the default bonus description, centred and limited to two lines.
	 */
	public void setDescriptionText(String message)
	{
		itemsDesc.setGravity(Gravity.CENTER);
		itemsDesc.setMaxLines(2);
		itemsDesc.setText(message);
	}
	
	/**
	 * Appends to gifts rather than replacing it; bucks are added only when positive, and always
	 * before the items.
	 */
	public void showGifts(ArrayList<StoreVirtualItem> vGifts, int bucks)
	{
		if(bucks > 0)
		{
			gifts.add(bucks);
		}
		
		for (int i = 0; i < vGifts.size(); i++) 
		{
			gifts.add(vGifts.get(i));
		}
		
		// Filled with nulls so that giftsCache.get(i) returns null for views not yet built instead
		// of throwing.
		giftsCache = new ArrayList<View>(gifts.size());
		for (int i = 0; i < gifts.size(); i++) 
		{
			giftsCache.add(null);
		}
		
		giftlayout.removeAllViews();
		// Fills slots 0 to 3 with gifts 0 to 3, or fewer when the list is shorter.
		for (int i = 0; i < 4 && i < gifts.size(); i++) 
		{
			Object gift = gifts.get(i);
	        if(gift instanceof StoreVirtualItem)
	        {
	        	StoreVirtualItem itemToDisplay = (StoreVirtualItem)gift;
		        addItemToContainer(itemToDisplay, i, i);
	        }
	        else
	        {
	        	int bucksAmount = ((Integer)gift).intValue();
	        	addItemToContainer(bucksAmount, i, i);
	        }
		}
		
		// Paging starts at the left end, so the left arrow gets the disabled look and no listener;
		// only the right arrow is made clickable.
		if(gifts.size() > 4)
		{
			currentDispayItemCount = 4;
			leftArrow.setVisibility(Button.VISIBLE);
			rightArrow.setVisibility(Button.VISIBLE);
			leftArrow.setBackgroundResource(R.drawable.breed_left_disabled);
			rightArrow.setOnClickListener(this);
		}
		
		googleInAppBonusGiftsDialog.show();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Removes the view in slot 3 and inserts the gift just before the window at slot 0;
			// for example, count 6 shows gifts 2 to 5, and this removes 5, inserts 1 and leaves
			// count 5.
			case R.id.bonus_items_left_arrow:
				
				giftlayout.removeViewAt(3);
				Object gift = gifts.get(currentDispayItemCount - 5);
				
				if(gift instanceof StoreVirtualItem)
		        {
		        	StoreVirtualItem itemToDisplay = (StoreVirtualItem)gift;
		        	addItemToContainer(itemToDisplay, 0, (currentDispayItemCount - 5));
		        }
		        else
		        {
		        	int bucksAmount = ((Integer)gift).intValue();
		        	addItemToContainer(bucksAmount, 0, (currentDispayItemCount - 5));
		        }
				
				currentDispayItemCount--;
				rightArrow.setBackgroundResource(R.layout.breed_right_button_pressed);
				rightArrow.setOnClickListener(this);
				
				// Back at the first page, so left paging is switched off again.
				if(currentDispayItemCount == 4)
				{
					leftArrow.setBackgroundResource(R.drawable.breed_left_disabled);
					leftArrow.setOnClickListener(null);
				}
				
				break;
				
			// Removes the view in slot 0 and appends gifts[count] at slot 3; for example, count 4
			// shows gifts 0 to 3, and this removes 0, adds 4 and leaves count 5.
			case R.id.bonus_items_right_arrow:
				
				giftlayout.removeViewAt(0);
				
				gift = gifts.get(currentDispayItemCount);
				if(gift instanceof StoreVirtualItem)
		        {
		        	StoreVirtualItem itemToDisplay = (StoreVirtualItem)gift;
		        	addItemToContainer(itemToDisplay, 3, currentDispayItemCount );
		        }
		        else
		        {
		        	int bucksAmount = ((Integer)gift).intValue();
		        	addItemToContainer(bucksAmount, 3, currentDispayItemCount );
		        }
				
				currentDispayItemCount++;
				leftArrow.setBackgroundResource(R.layout.breed_left_button_pressed);
				leftArrow.setOnClickListener(this);
				
				// The last gift is now visible, so right paging is switched off.
				if(currentDispayItemCount == gifts.size())
				{
					rightArrow.setBackgroundResource(R.drawable.breed_right_disabled);
					rightArrow.setOnClickListener(null);
				}
				
				break;
				
			case R.id.inapp_bonus_exit:
				
				googleInAppBonusGiftsDialog.dismiss();
				break;
				
			// Any other id is a gift image; its tag holds the gift's index in gifts, set in
			// addItemToContainer.
			default:
				
				int pos = Integer.parseInt(v.getTag().toString());
				if (isDiscOpen) 
				{
					break;
				}
				isDiscOpen = true;
				
				GoogleInappPurchaseBonusGiftDesc desc = new GoogleInappPurchaseBonusGiftDesc(context);
				Object tappedGift = gifts.get(pos);
				if(tappedGift instanceof StoreVirtualItem)
		        {
					desc.showBonusGift((StoreVirtualItem)tappedGift);
		        }
				else
				{
					desc.showBonusGift(((Integer)tappedGift).intValue());
				}
				break;
		}
	}
	
	/**
	 * Puts the view for gifts[itemValue] at strip slot index, reusing the cached view when one
	 * exists and otherwise inflating, labelling, tagging and scaling a new one.
	 */
	private void addItemToContainer(StoreVirtualItem itemToDisplay, int index, int itemValue) 
	{
		View container = giftsCache.get(itemValue);
		if(container != null)
		{
			giftlayout.addView(container, index);
			return;
		}
		else
		{
			container = layoutInflater.inflate(R.layout.inapp_bonus_item_container, null);
			
			ImageView bonusImage = (ImageView) container.findViewById(R.id.inapp_bonus_image);
			TextView bonusName = (TextView) container.findViewById(R.id.inapp_bouns_item_desc);
			
			GameUIManager ui = new GameUIManager();
			ui.setTypeFace(bonusName, 0);
			
			bonusName.setText(itemToDisplay.getName());
			// Tries the "default", "1" and "2" texture variants in that order; if all are null the
			// image stays empty.
			Bitmap bitmap = TextureManager.getInstance().getBitmap(itemToDisplay, "default");
			if(bitmap == null)
			{
				bitmap = TextureManager.getInstance().getBitmap(itemToDisplay, "1");
			}
			
			if(bitmap == null)
			{
				bitmap = TextureManager.getInstance().getBitmap(itemToDisplay, "2");
			}
			
			if(bitmap != null)
			{
				bonusImage.setImageDrawable(new BitmapDrawable(bitmap));
			}
			
			bonusImage.setTag(itemValue);
			bonusImage.setOnClickListener(this);
			giftlayout.addView(container, index);
			ViewFactory.getInstance().scaleView(container);
			
			giftsCache.add(itemValue, container);
		}
	}
	
	/**
	 * Bucks variant of the method above, with a fixed label and the reward texture; the amount is
	 * not shown here, and the detail popup reads it from gifts.
	 */
	private void addItemToContainer(int bucksAmount, int index, int itemValue) 
	{
		View container = giftsCache.get(itemValue);
		if(container != null)
		{
			giftlayout.addView(container, index);
			return;
		}
		else
		{
			container = layoutInflater.inflate(R.layout.inapp_bonus_item_container, null);
			
			ImageView bonusImage = (ImageView) container.findViewById(R.id.inapp_bonus_image);
			TextView bonusName = (TextView) container.findViewById(R.id.inapp_bouns_item_desc);
			
			GameUIManager ui = new GameUIManager();
			ui.setTypeFace(bonusName, 0);
			
			bonusName.setText("Bucks");
			bonusImage.setImageDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("reward_bucks")));
			bonusImage.setTag(itemValue);
			bonusImage.setOnClickListener(this);
			giftlayout.addView(container, index);
			ViewFactory.getInstance().scaleView(container);
			
			giftsCache.add(itemValue, container);
		}
	}
}
