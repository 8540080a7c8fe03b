/*
 * Dialog that offers ways to get coins or bucks: Google Checkout, PayPal, in-app billing through
 * Google or Amazon, and an offer wall. show(currencyType) locks game operations, sets texts for
 * the currency and decides each button's visibility from the phone type, server attributes and
 * response flags. A click disables all buttons, records STATE, opens the chosen flow and cancels
 * the dialog. The dismiss listener re-enables the buttons, unlocks game operations only for
 * INVALID or CLOSE, and removes this popup from PopUpManager's map, so game operations stay
 * disabled when another purchase flow was opened.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class InAppPurchaseOptionPopup extends TapFishPopUp implements View.OnClickListener
{
	private View view = null;
	private LayoutInflater layoutInflater = null;
	private Dialog detailsDialog = null;
	private Button googleCheckOutBtn = null;
	private Button googleInAppBtn = null;
	private Button paypalBtn = null;
	private Button offersButton = null;
	private Button closeButton = null;
	private TextView inAppMessageText = null;

	/**
	 * Checked first in show(), but the response object's isInAppEnabled flag sets the in-app
	 * button's final visibility.
	 */
	public static boolean inappSupported = false;

	private final int INVALID = 0;
	private final int CLOSE = 1;
	private final int PAYPAL = 3;
	private final int FREE_BUCKS = 4;
	private final int GOOGLE_CHECKOUT = 5;

	/**
	 * Set on each click and read by the dismiss listener to decide whether to re-enable game
	 * operations.
	 */
	private int STATE = INVALID;

	TextView inAppPurchaseMessageText = null;
	String currencyType = "";

	/**
	 * Uses BaseActivity's context, which is cast to Activity here.
	 */
	public InAppPurchaseOptionPopup()
	{
		layoutInflater = LayoutInflater.from(BaseActivity.getContext());
		this.view = layoutInflater.inflate(R.layout.inappoptionscreen,
				(ViewGroup) ((Activity) BaseActivity.getContext())
						.findViewById(R.layout.game));
		detailsDialog = new Dialog(BaseActivity.getContext(),
				R.style.Transparent);
		detailsDialog.setContentView(this.view);
		detailsDialog.setOnDismissListener(onDismissListener);

		googleCheckOutBtn = (Button) view.findViewById(R.id.GoogleCheckOutBtn);
		googleInAppBtn = (Button) view.findViewById(R.id.PayWithGoogleInapp);
		paypalBtn = (Button) view.findViewById(R.id.PayPalBtn);
		offersButton = (Button) view.findViewById(R.id.earnFreeFishBucksBtn);
		
		new GameUIManager().setTypeFace(offersButton, 0);
		offersButton.setText(GapiConfig.getInstance().getMsgById("earn_free_fish_bucks"));
		
		closeButton = (Button) view.findViewById(R.id.InAppOptionScreen_CloseBtn);
		inAppMessageText = (TextView) view.findViewById(R.id.InAppPurchaseMessageText);
		inAppMessageText.setTypeface(new GameUIManager().getFontTypeFace());

		this.googleCheckOutBtn.setDrawingCacheEnabled(false);
		this.googleInAppBtn.setDrawingCacheEnabled(false);
		this.paypalBtn.setDrawingCacheEnabled(false);
		this.offersButton.setDrawingCacheEnabled(false);
		this.closeButton.setDrawingCacheEnabled(false);

		googleCheckOutBtn.setOnClickListener(this);
		googleInAppBtn.setOnClickListener(this);
		paypalBtn.setOnClickListener(this);
		offersButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			paypalBtn.setEnabled(true);
			closeButton.setEnabled(true);
			offersButton.setEnabled(true);
			googleCheckOutBtn.setEnabled(true);
			googleInAppBtn.setEnabled(true);

			if ((STATE == INVALID || STATE == CLOSE) && TapFishBaseActivity.getActivity() != null)
			{
				TapFishBaseActivity.getActivity().EnableAllOperations();
			}

			PopUpManager.getInstance().removeFromMap(InAppPurchaseOptionPopup.class);
		}
	};

	/**
	 * Does nothing; the dialog is opened through show(String).
	 */
	@Override
	public void show()
	{

	}

	public void show(String _currencyType)
	{
		TapFishUtil.callSystemGCAndFinalization();
		this.currencyType = _currencyType;
		
		if(this.view != null)
		{
		if(!inappSupported)
		{
			this.googleInAppBtn.setVisibility(View.GONE);
		}
		else
		{
			this.googleInAppBtn.setVisibility(View.VISIBLE);
		}

		if (TapFishBaseActivity.getActivity() != null)
		{
			TapFishBaseActivity.getActivity().DisableAllOperations();
		}

		// Reset so that a dismissal without any button press, such as the back key, counts as
		// INVALID and unlocks the game.
		STATE = INVALID;

		paypalBtn.setEnabled(true);
		closeButton.setEnabled(true);
		offersButton.setEnabled(true);
		googleCheckOutBtn.setEnabled(true);
		googleInAppBtn.setEnabled(true);

		TankManager.getInstance().deselectItem();

		// Only "coins", in any case, gives the coin texts; every other value is treated as bucks.
		if (this.currencyType.equalsIgnoreCase("coins"))
		{
			this.inAppMessageText.setText("Choose from options below to get more coins");
			this.offersButton.setBackgroundDrawable(BaseActivity.getContext().getResources().getDrawable(R.drawable.earnbuttonnormal_coin));
			this.offersButton.setText("Earn Free Fish Coins");
		}
		else
		{
			this.inAppMessageText.setText("Choose from options below to get more bucks");
			this.offersButton.setBackgroundDrawable(BaseActivity.getContext().getResources().getDrawable(R.drawable.earnbuttonnormal));
			this.offersButton.setText("Earn Free Fish Bucks");
		}

		// Both options start enabled; only an attribute equal to "false", in any case, turns one
		// off, so a missing attribute leaves it shown.
		boolean isPaypalEnabled = true;
		boolean isGoogleCheckoutEnabled = true;

		// This phone-type choice is replaced by the isPaypalEnabled visibility set further down.
		if(GapiConfig.getInstance().phoneType == 0)
		{
			paypalBtn.setVisibility(View.GONE);
		}
		else
		{
			paypalBtn.setVisibility(View.VISIBLE);
		}

		if(GapiConfig.getInstance().responseObject != null && GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null)
		{
			String googleCheckoutEnabled = null;
			String paypalCheckoutEnabled = null;

			// The attribute names depend on whether HTTPS is enabled.
			if(TapFishUtil.isHttpsEnabled())
			{
				googleCheckoutEnabled = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("httpsGoogleCheckoutEnabled");
				paypalCheckoutEnabled = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("httpsPaypalEnabled");
			}
			else
			{
				googleCheckoutEnabled = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("googleCheckoutEnabled");
				paypalCheckoutEnabled = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("paypalEnabled");
			}

			if(googleCheckoutEnabled != null)
			{
				if(googleCheckoutEnabled.equalsIgnoreCase("false"))
				{
					isGoogleCheckoutEnabled = false;
				}
			}

			if(paypalCheckoutEnabled != null)
			{
				if(paypalCheckoutEnabled.equalsIgnoreCase("false"))
				{
					isPaypalEnabled = false;
				}
			}
		}

		paypalBtn.setVisibility(isPaypalEnabled ? View.VISIBLE : View.GONE);
		googleCheckOutBtn.setVisibility(isGoogleCheckoutEnabled ? View.VISIBLE : View.GONE);
		
		detailsDialog.show();
		if (GapiConfig.getInstance().responseObject.isOfferwallEnabled())
		{
			offersButton.setVisibility(View.VISIBLE);
		} 
		else
		{
			// INVISIBLE keeps the offers button's space in the layout, while the other hidden
			// buttons use GONE.
			offersButton.setVisibility(View.INVISIBLE);
		}

		if (GapiConfig.getInstance().responseObject.isInAppEnabled())
		{
			googleInAppBtn.setVisibility(View.VISIBLE);
		} 
		else
		{
			googleInAppBtn.setVisibility(View.GONE);
		}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the five buttons have this listener, so the cast holds.
		int id = ((Button) v).getId();

		// All buttons are disabled first so that another tap cannot start a second flow before the
		// dialog is cancelled.
		paypalBtn.setEnabled(false);
		closeButton.setEnabled(false);
		offersButton.setEnabled(false);
		googleCheckOutBtn.setEnabled(false);
		googleInAppBtn.setEnabled(false);

		switch (id)
		{
			case R.id.GoogleCheckOutBtn:
				STATE = GOOGLE_CHECKOUT;
				GoogleCheckoutInAppPurchasePopup.getInstance(BaseActivity.getContext()).show(currencyType);
				break;

			case R.id.PayPalBtn:
				STATE = GOOGLE_CHECKOUT;
				MECLInAppPurchasePopup.getInstance(BaseActivity.getContext()).show(currencyType);
				break;

			case R.id.earnFreeFishBucksBtn:
				STATE = FREE_BUCKS;
				if (currencyType.equalsIgnoreCase("coins"))
				{
					PopUpManager.getInstance().show(OffersPopup.class, "coins");
				} else
				{
					PopUpManager.getInstance().show(OffersPopup.class, "bucks");
				}
				break;

			case R.id.InAppOptionScreen_CloseBtn:
				STATE = CLOSE;

				if (TapFishBaseActivity.getActivity() != null)
				{
					TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
				}
				break;

			case R.id.PayWithGoogleInapp:
				STATE = PAYPAL;

				// The store model stored under key "26" goes to the in-app dialog; Amazon builds
				// use the Amazon dialog instead of Google's.
				StoreModel bucksStore = GapiConfig.getInstance().storeModelList.get("26");
				if(TapFishUtil.isAmazonBuild())
				{
					AmazonInappPurchaseDialog.getInstance(bucksStore).show(currencyType, false);
				}
				else
				{
					GoogleInappPurchase.getInstance(bucksStore).show(currencyType, false);
				}
				break;
		}
		
		// Cancelling fires the dismiss listener, which reads the STATE set above.
		hide();
	}

	@Override
	public void hide()
	{
		if(detailsDialog.isShowing())
		{
			detailsDialog.cancel();
		}
	}

	public static void onDestroy()
	{

	}
}
