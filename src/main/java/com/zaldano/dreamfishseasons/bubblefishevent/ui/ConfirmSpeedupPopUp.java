/*
 * Shows one shared speech-bubble popup that asks the player to confirm speeding up a bubble fish.
 * A caller stores the fish with currentFish and then calls show. show blocks other game input and
 * rebuilds the popup for the screen zone of the tap through setPopupDimensions. It then fills in
 * the normal or sale speed-up price from the active bubble fish event and places the window. The
 * button getters return the widgets found during the latest show, and null before the first one.
 * Any dismissal re-enables game input through the dismiss listener.
 */
package com.zaldano.dreamfishseasons.bubblefishevent.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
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

public class ConfirmSpeedupPopUp implements DialogInterface.OnKeyListener {

	/**
	 * Created on the first getInstance call and reused for every later show.
	 */
	private static ConfirmSpeedupPopUp confirmSpeedupPopUp = null;

	private PopupWindow popupWindow = null;
	private BubbleFish fish = null;
	private View view = null;
	private Button speedupYesButton = null;
	private Button speedupNoButton = null;
	private Bitmap speechBubble = null;
	private ImageView saleImage = null;
	private TextView actualPrice = null;
	private TextView speedUpSalePrice = null;
	private TextView saleline = null;
	private TextView salePriceText = null;
	private TextView speedText = null;
	private ImageView currencyImage = null;
	private RelativeLayout saleTextLayout = null;

	/**
	 * Runs on every dismissal, whether from hide or otherwise, and undoes the DisableAllOperations
	 * call made in show.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (TapFishActivity.getActivity() != null)
				TapFishActivity.getActivity().EnableAllOperations();
		}
	};
	/**
	 * These hold the size passed to the last show and the screen position that setPopupDimensions
	 * computed for it.
	 */
	private int popUpHeight;

	private int popUpWidth;

	private int popUpX;

	private int popUpY;

	/**
	 * Starts with the zone 5/6 layout; setPopupDimensions replaces the content view on each show.
	 */
	private ConfirmSpeedupPopUp() {
		view = ViewFactory.getInstance().getView(R.layout.confirm_speedup);
		popupWindow = new PopupWindow(view);
		popupWindow.setOnDismissListener(dismissListener);
	}

	public static ConfirmSpeedupPopUp getInstance() {
		if (confirmSpeedupPopUp == null)
			confirmSpeedupPopUp = new ConfirmSpeedupPopUp();

		return confirmSpeedupPopUp;
	}

	public boolean isShowing() {
		return (popupWindow != null) ? popupWindow.isShowing() : false;
	}

	/**
	 * x and y are the tap point that picks the screen zone and position, and width and height
	 * become the window size. currentFish must be called first, because setPopupDimensions reads
	 * the fish's bubble bitmap and direction.
	 */
	public void show(int x, int y, int popUpWidth, int popUpHeight) {
		TapFishUtil.callSystemGCAndFinalization();
		if (TapFishActivity.getActivity() != null)
			TapFishActivity.getActivity().DisableAllOperations();

		// This must run before the price code below, because it swaps in the zone's layout and
		// rebinds the widget fields. The prices are then written into the view that is about to be
		// shown.
		setPopupDimensions(x, y, popUpWidth, popUpHeight);
		// Prices are filled only for event version 5, where the active event is cast to
		// BubbleFishEvent; otherwise the widgets keep the text they already had.
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5){
			BubbleFishEvent activeEvent=(BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
			if(activeEvent != null)
			{
				int price =activeEvent.getSpeedUpPrice();
				int salePrice =activeEvent.getSpeedUpSalePrice();
				String priceImageType = null;
			
				// In the sale case the sale flag, the sale currency and the red sale price are
				// shown. The regular price appears in white inside the strike-out layout, and the
				// plain price field is hidden.
				if (activeEvent.isSpeedUpSaleOn()) {
					if (saleImage != null) {
						Bitmap saleFlag = TextureManager.getInstance().getBitmap("breedingevent_trapsale");
						saleImage.setImageBitmap(saleFlag);
						saleImage.setVisibility(View.VISIBLE);	
					}
					// Any currency string other than bucks, compared ignoring case, falls back to
					// the coin icon.
					if (activeEvent.getSpeedUpSalePriceIn().equalsIgnoreCase("bucks"))
						priceImageType = "bucks";
					else
						priceImageType = "toppanel_coins";
					if (currencyImage != null) {
						Bitmap image = TextureManager.getInstance().getBitmap(priceImageType);
						currencyImage.setImageBitmap(image);
						currencyImage.setVisibility(View.VISIBLE);	
					}
					if (speedUpSalePrice != null)
					{
						speedUpSalePrice.setText(""+ salePrice);
						speedUpSalePrice.setVisibility(View.VISIBLE);
						speedUpSalePrice.setTextColor(Color.RED);
					}
					salePriceText.setTextColor(Color.WHITE);
					salePriceText.setText(""+ price);
					salePriceText.setVisibility(View.VISIBLE);				
					saleline.setVisibility(View.VISIBLE);
					// Alpha is 0, so the text of the line view is drawn fully transparent.
					saleline.setTextColor(Color.argb(0, 200, 0, 0));
					actualPrice.setVisibility(View.GONE);
					// Drops the last two characters of the price text: 150 becomes "1" and 25
					// becomes empty. A one-digit price takes the else branch and is also empty.
					if(Integer.toString(price).length()>1)
						saleline.setText(Integer.toString(price).substring(0, Integer.toString(price).length()-2));
					else
						saleline.setText("");
					saleTextLayout.setVisibility(View.VISIBLE);
				}
				else {
					// Clears strike-out text left from an earlier sale display before its layout
					// is hidden.
					saleline.setText("");
					salePriceText.setText("");	
					if (activeEvent.getSpeedUpPriceIn().equalsIgnoreCase("bucks"))
						priceImageType = "bucks";
					else
						priceImageType = "toppanel_coins";
					if (currencyImage != null) {
						Bitmap image = TextureManager.getInstance().getBitmap(priceImageType);
						currencyImage.setImageBitmap(image);
						currencyImage.setVisibility(View.VISIBLE);	
					}
					if (actualPrice != null)
					{
						actualPrice.setText(""+ price);
						actualPrice.setVisibility(View.VISIBLE);
						actualPrice.setTextColor(Color.WHITE);
					}
					saleTextLayout.setVisibility(View.GONE);
				}
			}
		}

		popupWindow.setWidth(popUpWidth);
		popupWindow.setHeight(popUpHeight);
		// With NO_GRAVITY, popUpX and popUpY are offsets from the window's top-left corner; the
		// info view supplies the window token.
		popupWindow.showAtLocation((View) ((TapFishActivity) BaseActivity.getContext()).findViewById(R.id.info), Gravity.NO_GRAVITY, popUpX, popUpY);
	}

	public void hide() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public void currentFish(BubbleFish fish) {
		this.fish = fish;
	}

	public BubbleFish getCurrentFish() {
		return fish;
	}

	public Button getSpeedUpYesButton() {
		return speedupYesButton;
	}

	public Button getSpeedUpNoButton() {
		return speedupNoButton;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
		}
		return true;
	}

	/**
	 * Works out the zone of the tap, loads the bubble background and mirrors it if needed, and
	 * swaps in the zone's layout. It then rebinds every widget field from that layout and computes
	 * the window position.
	 */
	private void setPopupDimensions(int x, int y, int width, int height) {
		GameUIManager gameUIManager = new GameUIManager();
		int zone = gameUIManager.determineZoneOfScreen(x, y);
		Bitmap bubbleBitmap;

		// Even zones reuse the bitmap of the odd zone before them, mirrored left to right by the
		// -1 x scale; zone 4, for example, loads zone_medium_bubble_03 and flips it.
		if (zone % 2 == 0) {
			/* Even */
			bubbleBitmap = TextureManager.getInstance().getNonCachedBitmap("zone_medium_bubble_0" + (zone - 1));
			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);
			bubbleBitmap = Bitmap.createBitmap(bubbleBitmap, 0, 0, bubbleBitmap.getWidth(), bubbleBitmap.getHeight(), matrix, true);
		} else {
			/* Odd */
			bubbleBitmap = TextureManager.getInstance().getNonCachedBitmap("zone_medium_bubble_0" + zone);
			
		}
		// A zone outside 1 to 6 leaves the previous content view and view field in place.
		switch (zone) {
		case 1:
		case 2:
			view=null;
			view = ViewFactory.getInstance().getView(R.layout.confirm_speedup_flip);
			popupWindow.setContentView(view);
			break;
		case 3:
			view=null;
			view = ViewFactory.getInstance().getView(R.layout.confirm_speedup_3);
			popupWindow.setContentView(view);
			break;
		case 4:
			view=null;
			view = ViewFactory.getInstance().getView(R.layout.confirm_speedup_4);
			popupWindow.setContentView(view);
			break;
		case 5:
		case 6:
			view=null;
			view = ViewFactory.getInstance().getView(R.layout.confirm_speedup);
			popupWindow.setContentView(view);
			break;
		}

		if (bubbleBitmap != null) {
			speechBubble = bubbleBitmap;
			popupWindow.setBackgroundDrawable(new BitmapDrawable(speechBubble));
		}

		speedupYesButton = (Button) view.findViewById(R.id.speedupButtonYes);
		speedupNoButton = (Button) view.findViewById(R.id.speedupButtonNo);
		saleImage = (ImageView) view.findViewById(R.id.speedup_sale);
		currencyImage = (ImageView) view.findViewById(R.id.currencyImage);
		actualPrice = (TextView) view.findViewById(R.id.price);
		speedUpSalePrice = (TextView) view.findViewById(R.id.salePrice);
		speedText = (TextView) view.findViewById(R.id.powerPop);
		saleTextLayout = (RelativeLayout) view.findViewById(R.id.amountWithStrikeOut);
		// The sale texts live inside the strike-out layout; if a layout lacks it, salePriceText
		// and saleline keep their previous values.
		if (saleTextLayout != null) {
			salePriceText = (TextView) saleTextLayout.findViewById(R.id.text);
			saleline = (TextView) saleTextLayout.findViewById(R.id.line);
		}
		
		if (speedupYesButton != null)
			this.speedupYesButton.setDrawingCacheEnabled(false);
		if (this.speedupNoButton != null)
			this.speedupNoButton.setDrawingCacheEnabled(false);
		if (this.saleImage != null)
			this.saleImage.setDrawingCacheEnabled(false);
		if (this.currencyImage != null)
			this.currencyImage.setDrawingCacheEnabled(false);
		if (this.actualPrice != null)
			this.actualPrice.setDrawingCacheEnabled(false);
		if (this.speedUpSalePrice != null)
			this.speedUpSalePrice.setDrawingCacheEnabled(false);
		if (this.speedText != null)
			this.speedText.setDrawingCacheEnabled(false);		
		if (saleTextLayout != null) 
			this.saleTextLayout.setDrawingCacheEnabled(false);
		if (this.salePriceText != null) 
			this.salePriceText.setDrawingCacheEnabled(false);
		if (this.saleline != null) 
			this.saleline.setDrawingCacheEnabled(false);
		// Unlike the lookups above, both buttons are used without a null check, so each zone
		// layout must contain them.
		speedupYesButton.setBackgroundResource(R.drawable.power_pop);

		speedupNoButton.setBackgroundResource(R.drawable.power_pop);

		(new GameUIManager()).setTypeFace(speedupYesButton, 0);
		(new GameUIManager()).setTypeFace(speedupNoButton, 0);
		(new GameUIManager()).setTypeFace(speedText, 0);
		
		this.popUpHeight = height;
		this.popUpWidth = width;

		// The fish's bubble bitmap and direction feed the placement, which is why fish must be set
		// before show.
		Point popUpPosition = new GameUIManager().deteminePositionOfPopUp(zone, popUpHeight, popUpWidth,
				fish.getBubbleBitmap(), x, y, fish.getDirection(), false);

		this.popUpX = popUpPosition.x;
		this.popUpY = popUpPosition.y;
	}
}
