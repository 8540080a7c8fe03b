/*
 * Shows one shared pop-up, drawn as a speech bubble next to a tapped bubble fish, with yes and no
 * buttons and the active event's price, either regular or on sale. Callers get the instance from
 * getInstance and set the fish with currentFish before show, then read the buttons after show,
 * because show rebuilds the content view and the view references. show blocks game operations, and
 * setPopupDimensions picks the layout, background and position from the screen zone of the tap.
 * show then fills the price area from the active event. Any dismissal re-enables operations
 * through the dismiss listener.
 */
package com.zaldano.dreamfishseasons.bubblefishevent.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.fish.BubbleFish;

/**
 * 
 * This class helps in manipulating confirmation power pop up
 */
public class ConfirmPowerpopPopUp implements DialogInterface.OnKeyListener 
{
	private PopupWindow popupWindow = null;
	/**
	 * Created on the first getInstance call, without synchronization.
	 */
	private static ConfirmPowerpopPopUp confirmPowerpopPopUp =  null;
	private BubbleFish fish = null;
	private View view = null;
	private Button confirmEvolveButton = null;
	private Button noPowerPopButton = null;
	/**
	 * Holds the background bitmap last applied by setPopupDimensions.
	 */
	private Bitmap speechBubble = null;
	private ImageView saleImage = null;
	private TextView actualPrice = null;
	private TextView powerPopSalePrice = null;
	private TextView saleline = null;
	private TextView salePriceText = null;
	private TextView powerPopText = null;
	private ImageView currencyImage = null;
	private RelativeLayout saleTextLayout = null;
	/**
	 * Size and top-left position, recomputed by setPopupDimensions on each show and then applied
	 * by show.
	 */
	private int popUpHeight,popUpWidth,popUpX,popUpY;

	/**
	 * Re-enables game operations when the pop up is dismissed
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (TapFishActivity.getActivity() != null) {
				TapFishActivity.getActivity().EnableAllOperations();
			}
		}
	};
	
	private ConfirmPowerpopPopUp()
	{
		// Initial content view. setPopupDimensions replaces it for zones 1 to 6 on every show.
		view = ViewFactory.getInstance().getView(R.layout.confirm_evolution);
		popupWindow = new PopupWindow(view);
		// The listener runs on every dismissal, whether through hide or otherwise, so operations
		// come back however the pop-up closes.
		popupWindow.setOnDismissListener(dismissListener);
	}
	
	public static ConfirmPowerpopPopUp getInstance()
	{
		if(confirmPowerpopPopUp == null)
			confirmPowerpopPopUp = new ConfirmPowerpopPopUp();
		
		return confirmPowerpopPopUp;
	}
	
	public boolean isShowing()
	{
		if(popupWindow != null)
		{
			return popupWindow.isShowing();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * clickX and clickY are the tap point, which chooses the zone and position; popUpWidth and
	 * popUpHeight become the window size. A fish must already be set through currentFish, because
	 * positioning reads its bitmap and direction.
	 */
	public void show(int clickX, int clickY,int popUpWidth, int popUpHeight)
	{
			TapFishUtil.callSystemGCAndFinalization();

			//Disable all operations
			if (TapFishActivity.getActivity() != null)
			{
				TapFishActivity.getActivity().DisableAllOperations();
			}
			
			// Must run before the price code: it sets the view for the zone and finds the sale and
			// price views that the block below fills.
			setPopupDimensions(clickX,clickY,popUpWidth,popUpHeight);
			// Prices are filled only when the active event reports version 5, and the cast to
			// BubbleFishEvent below depends on this check. Otherwise the pop-up shows the layout's
			// own text.
			if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5)
			{
				BubbleFishEvent event = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
				if(event != null)
				{					
					int price =event.getGaurnteeTransformPrice();
					int discountPrice =event.getGaurnteeTransformSalePrice();

					if(event.isGaurnteeTransformSaleOn())
					{
						//sale happening
						if(saleImage != null)
						{
							Bitmap img = TextureManager.getInstance().getBitmap("breedingevent_trapsale");
							saleImage.setImageBitmap(img);
							saleImage.setVisibility(View.VISIBLE);
						}
						
						String type ="";
						// Any currency other than "bucks" (case-insensitive) falls back to the
						// coin icon.
						if(event.getGaurnteeTransformSalePriceIn().equalsIgnoreCase("bucks"))
						{
							type = "bucks";
						}
						else
						{
							type = "toppanel_coins";
						}
						
						if(currencyImage != null)
						{
							Bitmap image = TextureManager.getInstance().getBitmap(type);
							currencyImage.setImageBitmap(image);
							currencyImage.setVisibility(View.VISIBLE);
						}
						
						if(powerPopSalePrice != null)
						{
							powerPopSalePrice.setText(discountPrice+"");
							powerPopSalePrice.setVisibility(View.VISIBLE);
							powerPopSalePrice.setTextColor(Color.RED);
						}

						// salePriceText, saleline and saleTextLayout are used without null checks,
						// so each layout shown must contain the amountWithStrikeOut layout with
						// its text and line views.
						salePriceText.setTextColor(Color.WHITE);
						salePriceText.setText(price+"");
						salePriceText.setVisibility(View.VISIBLE);

						saleline.setVisibility(View.VISIBLE);
						// Alpha 0 makes the line's text characters fully transparent.
						saleline.setTextColor(Color.argb(0, 200 ,0, 0));
						actualPrice.setVisibility(View.GONE);

						// The line text is the price's digits minus the last two: price 1500 gives
						// "15", price 50 gives "", and a one-digit price takes the else branch and
						// also gives "".
						if(Integer.toString(price).length() > 1)
						{
							saleline.setText(Integer.toString(price).substring(0,Integer.toString(price).length()-2));
						}
						else
						{
							saleline.setText("");
						}
						saleTextLayout.setVisibility(View.VISIBLE);

					}
					else
					{
						//sale not present for this event
						saleline.setText("");
						salePriceText.setText("");
						String type ="";
						if(event.getGaurnteeTransformPriceIn().equalsIgnoreCase("bucks"))
						{
							type = "bucks";
						}
						else
						{
							type = "toppanel_coins";
						}
						if(currencyImage != null)
						{
							Bitmap image = TextureManager.getInstance().getBitmap(type);
							currencyImage.setImageBitmap(image);
							currencyImage.setVisibility(View.VISIBLE);
						}

						if(actualPrice != null)
						{
						    actualPrice.setText(price+"");
						    actualPrice.setVisibility(View.VISIBLE);
						    actualPrice.setTextColor(Color.WHITE);
						}
						saleTextLayout.setVisibility(View.GONE);
					}
					

				}
			}
			
			// Uses the fields set by setPopupDimensions. The anchor is the info view of the
			// current context, which is cast to TapFishActivity.
			popupWindow.setWidth(this.popUpWidth);
			popupWindow.setHeight(this.popUpHeight);
			popupWindow.showAtLocation((View) ((TapFishActivity)BaseActivity.getContext()).findViewById(R.id.info), Gravity.NO_GRAVITY,this.popUpX,this.popUpY);
	}
	
	public void hide()
	{
		if(popupWindow != null)
		{
			popupWindow.dismiss();
		}
	}
	/**
	 * Stores the fish that show positions the pop-up against; it stays set until replaced.
	 */
	public void currentFish(BubbleFish fish)
	{
		this.fish = fish;
	}
	
	public BubbleFish getCurrentFish()
	{
		return this.fish;
	}
	
	
	/**
	 * Read after show, since show can replace the content view and this button with it.
	 */
	public Button getPowerPopYesButton()
	{
		return confirmEvolveButton;
	}
	
	public Button getPowerPopNoButton()
	{
		return noPowerPopButton;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Only the back key closes the pop-up, but returning true for every key marks all keys as
		// consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			hide();
		}
		return true;
	
	}
	
	private void setPopupDimensions(int clickX, int clickY,int popupWidth, int popupHeight)
	{
		GameUIManager gameUiManger = new GameUIManager();
		int zone = gameUiManger.determineZoneOfScreen(clickX,clickY);
		Bitmap speechBubble = null;

		// Even zones reuse the previous odd zone's bubble, mirrored horizontally. Zone 4 loads
		// zone_medium_bubble_03 and flips it with an x scale of -1, while zone 3 loads
		// zone_medium_bubble_03 as is.
		if(zone % 2 == 0)
		{
			speechBubble = TextureManager.getInstance().getNonCachedBitmap("zone_medium_bubble_0"+(zone-1));
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.preScale(-1.0f, 1.0f);
			speechBubble = Bitmap.createBitmap(speechBubble, 0, 0, speechBubble.getWidth(), speechBubble.getHeight(),rotateMatrix, true);
		}
		else
		{
			speechBubble = TextureManager.getInstance().getNonCachedBitmap("zone_medium_bubble_0"+zone);
		}

		// Zones 1 and 2 share the flipped layout, 5 and 6 use the default layout, and 3 and 4 each
		// have their own. Any other zone keeps the view from the previous show or from the
		// constructor.
		switch (zone)
		{
		case 5:
		case 6:
			view = null;
			view = ViewFactory.getInstance().getView(R.layout.confirm_evolution);
			popupWindow.setContentView(view);
			break;
		case 1:
		case 2:
			view = null;
			view = ViewFactory.getInstance().getView(R.layout.confirm_evolution_flip);
			popupWindow.setContentView(view);
			break;
		case 3:
			view = null;
			view = ViewFactory.getInstance().getView(R.layout.confirm_evolution_3);
			popupWindow.setContentView(view);
			break;
		case 4:
			view = null;
			view = ViewFactory.getInstance().getView(R.layout.confirm_evolution_4);
			popupWindow.setContentView(view);
			break;
		default:
			break;
		}

		// The background changes only when a bubble bitmap was loaded; otherwise the previous one
		// stays.
		if(speechBubble != null)
		{
			this.speechBubble = speechBubble;
			popupWindow.setBackgroundDrawable(new BitmapDrawable(this.speechBubble));
		}
		// The view fields are looked up again, so they refer to the current content view.
		confirmEvolveButton = (Button) view.findViewById(R.id.powerPopButtonYes);
		noPowerPopButton = (Button) view.findViewById(R.id.powerPopButtonNo);
		saleImage = (ImageView)view.findViewById(R.id.powerpop_sale);
		currencyImage = (ImageView)view.findViewById(R.id.currencyImage);
		actualPrice = (TextView)view.findViewById(R.id.price);
		powerPopSalePrice = (TextView)view.findViewById(R.id.salePrice);
		powerPopText = (TextView)view.findViewById(R.id.powerPop);
		saleTextLayout = (RelativeLayout)view.findViewById(R.id.amountWithStrikeOut);
		
		// The text and line views are searched only inside the sale layout; if that layout is
		// missing, they keep their references from an earlier view.
		if(saleTextLayout != null)
		{
			salePriceText = (TextView)saleTextLayout.findViewById(R.id.text);
			saleline = (TextView)saleTextLayout.findViewById(R.id.line);
		}

		if(confirmEvolveButton != null)
		{
			confirmEvolveButton.setDrawingCacheEnabled(false);
		}
		if(noPowerPopButton != null)
		{
			noPowerPopButton.setDrawingCacheEnabled(false);
		}
		if(saleImage != null)
		{
			saleImage.setDrawingCacheEnabled(false);
		}
		if(currencyImage != null)
		{
			currencyImage.setDrawingCacheEnabled(false);
		}
		if(actualPrice != null)
		{
			actualPrice.setDrawingCacheEnabled(false);
		}
		if(powerPopSalePrice != null)
		{
			powerPopSalePrice.setDrawingCacheEnabled(false);
		}
		if(powerPopText != null)
		{
			powerPopText.setDrawingCacheEnabled(false);
		}
		if(saleTextLayout != null)
		{
			saleTextLayout.setDrawingCacheEnabled(false);
		}
		if(salePriceText != null)
		{
			salePriceText.setDrawingCacheEnabled(false);
		}
		if(saleline != null)
		{
			saleline.setDrawingCacheEnabled(false);
		}
		// Unlike the views above, the two buttons are used without null checks, so each layout
		// must define powerPopButtonYes and powerPopButtonNo.
		confirmEvolveButton.setBackgroundResource(R.drawable.power_pop);
		noPowerPopButton.setBackgroundResource(R.drawable.power_pop);
		new GameUIManager().setTypeFace(confirmEvolveButton, Typeface.NORMAL);
		new GameUIManager().setTypeFace(noPowerPopButton, Typeface.NORMAL);
		new GameUIManager().setTypeFace(powerPopText, Typeface.NORMAL);
		// The size is stored before positioning, because the position call below reads these
		// fields.
		this.popUpHeight = popupHeight;
		this.popUpWidth = popupWidth;
		
		// The position depends on the zone, the pop-up size, the fish's bubble bitmap, the tap
		// point and the fish's direction, so a fish must have been set through currentFish.
		Point pointForPopup = new GameUIManager().deteminePositionOfPopUp(zone, this.popUpHeight,this.popUpWidth,fish.getBubbleBitmap(), clickX, clickY,fish.getDirection(),false);
		this.popUpX = pointForPopup.x;
		this.popUpY = pointForPopup.y;
		
	}

	
}
