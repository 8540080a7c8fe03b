/*
 * Shows a currency shop dialog around a web view, credits purchased bucks or coins, and sells ad
 * removal for bucks. Subclasses supply the showcase and claim pages and the logging labels through
 * abstract hooks. The base class runs one award sequence in three places: the handler's message 0
 * and the two order-claim listeners. Each snapshots the balance, credits the order, reports it
 * with that prior balance, and logs it. Dismissing the dialog polls checkout status; the first
 * order in state CLAIM is claimed, and other pending orders trigger another poll five minutes
 * later. The BUY_ADS_FLAG and ADS_BUY_PRICE preferences and the UserManager balances are shared by
 * the shop and the ad-removal flow.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.common.CustomAttributesInterface;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.inapppurchases.CheckOutStatusListener;
import com.dalrinor.gapi.inapppurchases.InAppPurchasedListener;
import com.dalrinor.gapi.inapppurchases.Order;
import com.dalrinor.gapi.inapppurchases.OrderClaimListener;
import com.dalrinor.gapi.inapppurchases.PurchasedOrder;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

/**
 * Owns the dialog, its buttons and the shared award and report logic; subclasses decide what the
 * web view shows through loadShowCase and loadClaimPage.
 */
public abstract class BaseInAppPurchasePopup
{
	protected Dialog inAppPurchaseDialog = null;
	protected Context context = null;
	protected LayoutInflater layoutInflater = null;
	protected View view = null;
	protected WebView webView = null;
	protected ProgressBar progressBar = null;
	protected int viewIndex = 0;
	protected Button claimButton = null;
	protected Button closeButton = null;
	protected Button buyAdsFreeAppButton = null;
	protected Button refreshBtn = null;
	/**
	 * Must be assigned before a message with what 0 reaches awardCurrencyHandler, because that
	 * handler reads it without a null check.
	 */
	protected PurchasedOrder purchasedOrder;
	protected TextView inappPurchaseText = null;
	protected TextView claimBucksHelpText = null;
	protected RelativeLayout buttonLayout = null;
	
	/**
	 * The key listener compares this with == against the two constants below, so a subclass must
	 * assign those exact constants; an equal string built elsewhere matches neither. While it
	 * stays empty, the back key is passed on unhandled.
	 */
	protected String CURRENT_STATE = "";
	protected final String SHOWCASE_STATE = "SHOWCASE_STATE";
	protected final String CHECKOUT_STATE = "CHECKOUT_STATE";
	/**
	 * Set by show and reused when the back key returns from checkout to the showcase.
	 */
	protected String currencyType = "";
	/**
	 * Reloaded from preferences on every show, and used for the confirmation text, the balance
	 * check and the deduction.
	 */
	protected int adsPrice = 0;
	/**
	 * Message code that matches case 0x00 in awardCurrencyHandler.
	 */
	protected final int HIDE = 0x00;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructed this popup.
	 */
	protected Handler awardCurrencyHandler;
	
	public BaseInAppPurchasePopup(Context context)
	{
		//set context
		this.context = context;
		
		//get layout inflator from context
		this.layoutInflater = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.view = layoutInflater.inflate(R.layout.inapppurchase, (ViewGroup)((Activity)this.context).findViewById(R.layout.game));
		
		//create dialog
		this.inAppPurchaseDialog = new Dialog(this.context ,R.style.Transparent);
		// Every dismissal, from any path, runs onDismissListener and so starts a pending-order
		// check.
		this.inAppPurchaseDialog.setOnKeyListener(keyListener);
		this.inAppPurchaseDialog.setOnDismissListener(onDismissListener);
		this.inAppPurchaseDialog.setContentView(view);
		this.refreshBtn = (Button)this.inAppPurchaseDialog.findViewById(R.id.RefreshImage);
		this.refreshBtn.setOnClickListener(clickListener);
		// The refresh button stays hidden here and again on each show; when clicked it loads the
		// claim page through clickListener.
		this.refreshBtn.setVisibility(View.INVISIBLE);		
		
		this.progressBar = (ProgressBar)this.inAppPurchaseDialog.findViewById(R.id.progressBar); 
		
		//webview stuff
		this.webView = (WebView)this.inAppPurchaseDialog.findViewById(R.id.webView);
		this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		//buttons
		this.buttonLayout= (RelativeLayout)this.inAppPurchaseDialog.findViewById(R.id.RelativeLayout03);
		this.claimButton = (Button)this.inAppPurchaseDialog.findViewById(R.id.ClaimButton);
		// The claim button shares clickListener with the refresh button.
		this.claimButton.setOnClickListener(clickListener);
		this.claimButton.setTypeface(GameUIManager.fontTypeFace);
		
		this.claimBucksHelpText = (TextView)this.inAppPurchaseDialog.findViewById(R.id.ClaimBucksHelpText);
		this.claimBucksHelpText.setText(GapiConfig.getInstance().getMsgById("prss_claim_bucks"));
		
		this.claimBucksHelpText.setTypeface(new GameUIManager().getFontTypeFace());
		this.buyAdsFreeAppButton = (Button)this.inAppPurchaseDialog.findViewById(R.id.BuyAdsButton);
		this.buyAdsFreeAppButton.setTypeface(new GameUIManager().getFontTypeFace());
		this.buyAdsFreeAppButton.setOnClickListener(buyAdsFreeAppClickListener);
		this.refreshBtn.setTypeface(new GameUIManager().getFontTypeFace());
		//titles
		this.inappPurchaseText = (TextView)this.inAppPurchaseDialog.findViewById(R.id.HelpTitleText);
		this.inappPurchaseText.setTypeface(GameUIManager.fontTypeFace);
		this.closeButton = (Button)this.inAppPurchaseDialog.findViewById(R.id.inapppurchase_closeBtn);
		this.closeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideInAppPurchasePopup();
			}	
		});
		
		// Message 0 completes a purchase: it swaps the web view for the claim page, credits
		// purchasedOrder, reports it, logs it, and closes the dialog.
		this.awardCurrencyHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 0x00:
						webView.setVisibility(View.GONE);
						
						//award currency
						loadClaimPage();
						
						// The balance is read before awardCurrency so the report carries the
						// pre-award amount; for example, 100 bucks plus a 50-buck order reports
						// 100 while the player ends with 150.
						long currencyBefore;
						
						// Only a case-insensitive "bucks" reads the bucks balance; any other type
						// reads coins, even though awardCurrency credits only "bucks" or "coins".
						if(purchasedOrder.getCurrencyType().equalsIgnoreCase("bucks"))
							currencyBefore = UserManager.getInstance().gameBucks;
						else
							currencyBefore = UserManager.getInstance().gameCoins;
						
						awardCurrency(purchasedOrder);
						
						Gapi.getInstance().inAppPurchased(purchasedOrder, 
								  GapiConfig.getInstance().getM_TapFish_Base_URL(), 
								  GapiConfig.getInstance().game, 
								  GapiConfig.getInstance().gv,
								  getInAppPurchaseType(), new TapFishInAppPurchasedListener(), currencyBefore);
					
						TapFishUtil.logOffers("1", purchasedOrder.getCurrencyType().toLowerCase(), purchasedOrder.getCurrencyAmount()+"", getLogOfferType(), purchasedOrder.getOrderPrice()+"");
						
						// This comparison is case-sensitive, unlike the one above, so only the
						// exact lowercase "bucks" selects the bucks header.
						if(purchasedOrder.getCurrencyType().equals("bucks")){
							FlurryHandler.logFlurryEventBuyCurrency
							(getFlurryBucksHeader(),
							 getFlurryInAppType(),
							 String.valueOf(purchasedOrder.getCurrencyAmount()),
							 purchasedOrder.getOrderPrice());
						}else{
							FlurryHandler.logFlurryEventBuyCurrency
							(getFlurryCoinsHeader(),
							 getFlurryInAppType(),
							 String.valueOf(purchasedOrder.getCurrencyAmount()),
							 purchasedOrder.getOrderPrice());
						}

						//hide the claim box 
						hideInAppPurchasePopup();
						
					    break;
				}
			}
		};
		
	}

	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// Any close of the shop is followed by a checkout-status poll, so orders finished
			// outside the dialog still get claimed.
			checkForPendingOrders();
		}
	};
	
	/**
	 * Sets the title and ad-button state, reads the ad price, shows the dialog, and only then asks
	 * the subclass to load the showcase for the given currency.
	 */
	public void show(String _currencyType)
	{
		//force gc
		TapFishUtil.callSystemGCAndFinalization();
		
		currencyType = _currencyType;
		// Any value other than "coins", in any case, gets the bucks title.
		if(currencyType.equalsIgnoreCase("coins"))
		{
			this.inappPurchaseText.setText("Buy Fish Coins");
		}
		else
		{
			this.inappPurchaseText.setText("Buy Fish Bucks");
		}
		// Get flag
		
		
		TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
		// True after a successful ad-removal purchase; in that case the remove-ads button is
		// hidden.
		boolean isBuyAdsFlag = preferences.getBoolean("BUY_ADS_FLAG", false);
		refreshBtn.setVisibility(View.INVISIBLE);
		// Checkig the Flag
		if(isBuyAdsFlag)
		{
			// Hide Button
			buyAdsFreeAppButton.setVisibility(View.GONE);
			GapiLog.i("buyads", "Flag Ads in show if" +isBuyAdsFlag);
			
		}
		else
		{
			//Show Button
			buyAdsFreeAppButton.setVisibility(View.VISIBLE);
			buyAdsFreeAppButton.setClickable(true);
			GapiLog.i("buyads", "Flag Ads in show else" +isBuyAdsFlag);
			
		}
		// Get the price of removing Ads from preferences
		adsPrice = preferences.getInteger("ADS_BUY_PRICE", 20);
		
		//show the dialog and load the showcase
		this.inAppPurchaseDialog.show();
		// Runs after the dialog is visible so the subclass loads into a shown web view.
		loadShowCase(currencyType);

	}
	
	/**
	 * Clears web history so the back key in a later showing cannot return to old pages, re-enables
	 * game operations, and dismisses, which triggers the pending-order check.
	 */
	public void hideInAppPurchasePopup()
	{
		if(this.webView != null)
		{
			this.webView.clearHistory();
		}
		TapFishActivity.getActivity().EnableAllOperations();
		this.inAppPurchaseDialog.dismiss();
	}
	
	//on keys; key events other than ACTION_DOWN are consumed
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean isKeyHandled = true;
				
				// Back during checkout reloads the showcase, and back in the showcase walks web
				// history before closing. Every other key-down returns false so the dialog's
				// default handling applies.
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					// Reference comparison; see CURRENT_STATE.
					if(keyCode == KeyEvent.KEYCODE_BACK && CURRENT_STATE == CHECKOUT_STATE)
					{
						//reset to earlier state!
						loadShowCase(currencyType);
					}
					else if(keyCode == KeyEvent.KEYCODE_BACK && CURRENT_STATE == SHOWCASE_STATE)
					{
						if(webView.canGoBack())
						{
							webView.goBack();
						}
						else
						{
							hideInAppPurchasePopup();
						}
					}
					else
					{
						isKeyHandled = false;
					}
				}
				
				return isKeyHandled;
			}	
		};
		/**
		 * Shows the page that follows a purchase; it is called before each award and by the claim
		 * and refresh buttons.
		 */
		public abstract void loadClaimPage();
		
		/**
		 * Fills the web view with the offers for the given currency type and is expected to set
		 * CURRENT_STATE.
		 */
		public abstract void loadShowCase(String currencyType);
		
		/**
		 * Event name passed to FlurryHandler for bucks purchases.
		 */
		protected abstract String getFlurryBucksHeader();
		
		/**
		 * Event name passed to FlurryHandler for coins purchases.
		 */
		protected abstract String getFlurryCoinsHeader();
		
		/**
		 * Purchase-type label sent with every Flurry currency event.
		 */
		protected abstract String getFlurryInAppType();
		
		/**
		 * Purchase-type value sent with each inAppPurchased report.
		 */
		protected abstract String getInAppPurchaseType();
		
		/**
		 * Offer-type value passed to TapFishUtil.logOffers.
		 */
		protected abstract String getLogOfferType();
		

		/**
		 * Handles the checkout-status poll: it claims the first order in state CLAIM or schedules
		 * a new poll while orders are still pending. Failures end the polling chain.
		 */
		protected class TapFishGetCheckOutStatusListener implements CheckOutStatusListener
		{
			@Override
			public void onFailure(String failureMessage){}

			@Override
			public void onNetworkFailure(){}

			@Override
			public void onSuccess(ArrayList<Order> orders)
			{
				boolean pendingOrdersExist = false;
				
				// While a neighbor is shown, home is loading or a game is being restored, the
				// result is dropped and no retry is scheduled, so polling resumes only at the next
				// dismiss or claim.
				if( !SocialManager.getInstance().neighborShowing
				&&  !TankManager.getInstance().m_loadHome
				&&  !TapFishActivity.getActivity().getRestoreGame())
				{
					for(Order order : orders)
					{
						// Only the first CLAIM order is handled; return skips the retry below, and
						// the remaining orders are picked up by the poll that
						// TapFishReadyToClaimInAppPurchasedListener starts after the report
						// succeeds.
						if(order.getOrderStatus().equals("CLAIM"))
						{
							Gapi.getInstance().getOrderClaimNotification(GapiConfig.getInstance().game, 
																		 order.getOrderUrl(), 
																		 new ReadyToClaimOrderListener());
							return;
						}
						else
						{
							pendingOrdersExist = true;
						}
					}
					
					// Set only when non-CLAIM orders exist, so an empty list schedules nothing.
					if(pendingOrdersExist)
					{	
						Handler checkOutHandler = new Handler(Looper.getMainLooper());
						// Retries after 300000 ms (five minutes) on the main looper.
						checkOutHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								checkForPendingOrders();
							}
						}, 300000);
					}
				}
			}
			
			/**
			 * Credits a claimed order. In the player's own game it runs the usual award and
			 * report; otherwise it stores the amount in preferences and reports it with the
			 * balance from the neighbor-context user record.
			 */
			private class ReadyToClaimOrderListener implements OrderClaimListener
			{
				@Override
				public void onFailure(String failureMessage){}

				@Override
				public void onNetworkFailure(){}

				@Override
				public void onSuccess(PurchasedOrder order)
				{
					// Same screen check as the poll; a false result means the local balance cannot
					// be credited directly.
					if( !SocialManager.getInstance().neighborShowing
					&&  !TankManager.getInstance().m_loadHome
					&&  !TapFishActivity.getActivity().getRestoreGame())
					{
						//award currency
						loadClaimPage();
						
						long currencyBefore;
						
						if(order.getCurrencyType().equalsIgnoreCase("bucks"))
							currencyBefore = UserManager.getInstance().gameBucks;
						else
							currencyBefore = UserManager.getInstance().gameCoins;
						
						awardCurrency(order);

						Gapi.getInstance().inAppPurchased(order, 
												  GapiConfig.getInstance().getM_TapFish_Base_URL(), 
												  GapiConfig.getInstance().game, 
												  GapiConfig.getInstance().gv,
												  getInAppPurchaseType(), new TapFishReadyToClaimInAppPurchasedListener(), currencyBefore);
						
						TapFishUtil.logOffers("1", order.getCurrencyType().toLowerCase(), order.getCurrencyAmount()+"", getLogOfferType(), order.getOrderPrice()+"");
						
						if(order.getCurrencyType().equals("bucks")){
							FlurryHandler.logFlurryEventBuyCurrency
							(getFlurryBucksHeader(),
							 getFlurryInAppType(),
							 String.valueOf(order.getCurrencyAmount()),
							 order.getOrderPrice());
						}else{
							FlurryHandler.logFlurryEventBuyCurrency
							(getFlurryCoinsHeader(),
							 getFlurryInAppType(),
							 String.valueOf(order.getCurrencyAmount()),
							 order.getOrderPrice());
						}

					}
					else
					{
						//record the added currency in preferences
						TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
						
						// Adds to a running total; for example, 30 already stored plus a 20-buck
						// order stores 50. Types other than bucks or coins are not recorded.
						if(order.getCurrencyType().equalsIgnoreCase("bucks"))
						{
							preferences.putInteger("NEIGHBOR_INAPP_BUCKS_ADDED", order.getCurrencyAmount() + preferences.getInteger("NEIGHBOR_INAPP_BUCKS_ADDED", 0));
						}
						else if (order.getCurrencyType().equalsIgnoreCase("coins"))
						{
							preferences.putInteger("NEIGHBOR_INAPP_COINS_ADDED", order.getCurrencyAmount() + preferences.getInteger("NEIGHBOR_INAPP_COINS_ADDED", 0));
						}
						
						// Stays 0 when no user record is loaded.
						long currencyBefore = 0L;
						UserDB userDB = TapFishDataHelper.getInstance().loadUserFromNeighbor();
						if(userDB != null)
						{
							if(order.getCurrencyType().equalsIgnoreCase("bucks"))
							{
								currencyBefore = userDB.getBucks();
							}
							else
							{
								currencyBefore = userDB.getCoins();
							}
						}
						
						//Send purchase information back
						Gapi.getInstance().inAppPurchased(order, 
								  GapiConfig.getInstance().getM_TapFish_Base_URL(), 
								  GapiConfig.getInstance().game, 
								  GapiConfig.getInstance().gv,
								  getInAppPurchaseType(), new TapFishReadyToClaimInAppPurchasedListener(), currencyBefore);
						
						TapFishUtil.logOffers("1", order.getCurrencyType().toLowerCase(), order.getCurrencyAmount()+"", getLogOfferType(), order.getOrderPrice()+"");
						
						if(order.getCurrencyType().equals("bucks")){
							FlurryHandler.logFlurryEventBuyCurrency
							(getFlurryBucksHeader(),
							 getFlurryInAppType(),
							 String.valueOf(order.getCurrencyAmount()),
							 order.getOrderPrice());
						}else{
							FlurryHandler.logFlurryEventBuyCurrency
							(getFlurryCoinsHeader(),
							 getFlurryInAppType(),
							 String.valueOf(order.getCurrencyAmount()),
							 order.getOrderPrice());
						}

					}
				}
			}
		
			/**
			 * A successful report starts the next poll, so claimable orders are processed one at a
			 * time; failures end the chain.
			 */
			private class TapFishReadyToClaimInAppPurchasedListener implements InAppPurchasedListener
			{
				@Override
				public void onFailure(String failureMessage){}

				@Override
				public void onNetworkFailure(){}

				@Override
				public void onSuccess(String successMessage)
				{
					if( !SocialManager.getInstance().neighborShowing
					&&  !TankManager.getInstance().m_loadHome
					&&  !TapFishActivity.getActivity().getRestoreGame())
					{
						//check for further orders
						checkForPendingOrders();
					}
				}
			}
		}
		
		/**
		 * Claims one known order URL. Unlike the poll path, its report uses
		 * TapFishInAppPurchasedListener, so no further poll follows.
		 */
		protected void claimOrder(String orderUrl)
		{
			Gapi.getInstance().getOrderClaimNotification(GapiConfig.getInstance().game, orderUrl, new TapFishOrderClaimListener(orderUrl));
		}
		
		/**
		 * Same screen-dependent award-or-record logic as ReadyToClaimOrderListener, but without
		 * chaining to the next order.
		 */
		private class TapFishOrderClaimListener implements OrderClaimListener 
		{
			public TapFishOrderClaimListener(String orderUrl)
			{
				
			}
			
			@Override
			public void onFailure(String failureMessage){}

			@Override
			public void onNetworkFailure(){}

			@Override
			public void onSuccess(PurchasedOrder order)
			{
				if( !SocialManager.getInstance().neighborShowing
				&&  !TankManager.getInstance().m_loadHome
				&&  !TapFishActivity.getActivity().getRestoreGame())
				{
					//award currency
					loadClaimPage();
					
					long currencyBefore;
					
					if(order.getCurrencyType().equalsIgnoreCase("bucks"))
						currencyBefore = UserManager.getInstance().gameBucks;
					else
						currencyBefore = UserManager.getInstance().gameCoins;
					
					awardCurrency(order);
					Gapi.getInstance().inAppPurchased(order, 
											  GapiConfig.getInstance().getM_TapFish_Base_URL(), 
											  GapiConfig.getInstance().game, 
											  GapiConfig.getInstance().gv,
											  getInAppPurchaseType(), new TapFishInAppPurchasedListener(), currencyBefore);
					
					TapFishUtil.logOffers("1", order.getCurrencyType().toLowerCase(), order.getCurrencyAmount()+"", getLogOfferType(), order.getOrderPrice()+"");
					
					if(order.getCurrencyType().equals("bucks")){
						FlurryHandler.logFlurryEventBuyCurrency
						(getFlurryBucksHeader(),
						 getFlurryInAppType(),
						 String.valueOf(order.getCurrencyAmount()),
						 order.getOrderPrice());
					}else{
						FlurryHandler.logFlurryEventBuyCurrency
						(getFlurryCoinsHeader(),
						 getFlurryInAppType(),
						 String.valueOf(order.getCurrencyAmount()),
						 order.getOrderPrice());
					}

				}
				else
				{
					//record the added currency in preferences
					TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
					
					if(order.getCurrencyType().equalsIgnoreCase("bucks"))
					{
						preferences.putInteger("NEIGHBOR_INAPP_BUCKS_ADDED", order.getCurrencyAmount() + preferences.getInteger("NEIGHBOR_INAPP_BUCKS_ADDED", 0));
					}
					else if (order.getCurrencyType().equalsIgnoreCase("coins"))
					{
						preferences.putInteger("NEIGHBOR_INAPP_COINS_ADDED", order.getCurrencyAmount() + preferences.getInteger("NEIGHBOR_INAPP_COINS_ADDED", 0));
					}
					
					long currencyBefore = 0L;
					UserDB userDB = TapFishDataHelper.getInstance().loadUserFromNeighbor();
					if(userDB != null)
					{
						if(order.getCurrencyType().equalsIgnoreCase("bucks"))
						{
							currencyBefore = userDB.getBucks();
						}
						else
						{
							currencyBefore = userDB.getCoins();
						}
					}
					
					//Send purchase information back
					Gapi.getInstance().inAppPurchased(order, 
							  GapiConfig.getInstance().getM_TapFish_Base_URL(), 
							  GapiConfig.getInstance().game, 
							  GapiConfig.getInstance().gv,
							  getInAppPurchaseType(), new TapFishInAppPurchasedListener(), currencyBefore);
					
					
					TapFishUtil.logOffers("1", order.getCurrencyType().toLowerCase(), order.getCurrencyAmount()+"", getLogOfferType(), order.getOrderPrice()+"");
					
					if(order.getCurrencyType().equals("bucks")){
						FlurryHandler.logFlurryEventBuyCurrency
						(getFlurryBucksHeader(),
						 getFlurryInAppType(),
						 String.valueOf(order.getCurrencyAmount()),
						 order.getOrderPrice());
					}else{
						FlurryHandler.logFlurryEventBuyCurrency
						(getFlurryCoinsHeader(),
						 getFlurryInAppType(),
						 String.valueOf(order.getCurrencyAmount()),
						 order.getOrderPrice());
					}


				}
			}
		}

		/**
		 * Ignores every outcome of the purchase report.
		 */
		private static class TapFishInAppPurchasedListener implements InAppPurchasedListener
		{
			@Override
			public void onFailure(String failureMessage){}

			@Override
			public void onNetworkFailure(){}

			@Override
			public void onSuccess(String successMessage){}
		}
		
		/**
		 * Credits the order, shows a thank-you dialog, and adds the amount to a running purchase
		 * total stored in preferences and copied into UserManager. For example, a stored 40 plus a
		 * 10-buck order sets both to 50. A type other than bucks or coins credits nothing, but
		 * updateUser still runs.
		 */
		public void awardCurrency(PurchasedOrder order)
		{
			if(order.getCurrencyType().equalsIgnoreCase("bucks"))
			{
				UserManager.getInstance().updateGameBucks(order.getCurrencyAmount());
				
				DialogManager.getInstance().show
				(GapiConfig.getInstance().getMsgById("thanks_for_purchasing") + " " + order.getCurrencyAmount() + " " + GapiConfig.getInstance().getMsgById("fish_bucks_and_helping_support_us"),
				 GapiConfig.getInstance().getMsgById("fish_bucks_purchased"), 
			 	 GapiConfig.getInstance().getMsgById("ok"), 
			 	 "", 
				 true,
				 false,
				 dialogNotification);
				TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
				long serverbuck = preferences.getLong("INAPP_SERVER_BUCKS_ON_CONNECT", 0);
				serverbuck = serverbuck + order.getCurrencyAmount();
				UserManager.getInstance().userPurchasedBucks = serverbuck;
				preferences.putLong("INAPP_SERVER_BUCKS_ON_CONNECT", serverbuck);
			}
			else if(order.getCurrencyType().equalsIgnoreCase("coins"))
			{
				UserManager.getInstance().updateGameCoins(order.getCurrencyAmount());
				
				DialogManager.getInstance().show
				(GapiConfig.getInstance().getMsgById("thanks_for_purchasing") + " " + order.getCurrencyAmount() + " " + GapiConfig.getInstance().getMsgById("fish_coins_and_helping_support_us"),
				 GapiConfig.getInstance().getMsgById("fish_coins_purchased"), 
			 	 GapiConfig.getInstance().getMsgById("ok"), 
			 	 "", 
				 true,
				 false,
				 dialogNotification);
				TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
				long servercoins = preferences.getLong("INAPP_SERVER_COINS_ON_CONNECT", 0);
				servercoins = servercoins + order.getCurrencyAmount();
				UserManager.getInstance().userPurchasedCoins = servercoins;
				preferences.putLong("INAPP_SERVER_COINS_ON_CONNECT", servercoins);
			}
			
			// Runs after either branch so the changed balances are saved.
			UserManager.getInstance().updateUser();
		}
		
		/**
		 * Starts a status poll; results go to a new TapFishGetCheckOutStatusListener, which may
		 * claim an order or schedule another poll.
		 */
		public void checkForPendingOrders()
		{
			Gapi.getInstance().getCheckOutStatus(GapiConfig.getInstance().game, new TapFishGetCheckOutStatusListener());
		}
		
		/**
		 * Single-button dialog handler: OK closes the DialogManager dialog, and cancel or dismiss
		 * do nothing.
		 */
		DialogNotification dialogNotification = new DialogNotification()
		{
			@Override
			public void onOk()
			{
				DialogManager.getInstance().hide();
				super.onOk();
			}
			
			@Override
			public void onCancel() {}
			
			@Override
			public void onDismiss() {}
		};
		/**
		 * Asks for confirmation, showing the current adsPrice; the answer goes to notification.
		 */
		View.OnClickListener buyAdsFreeAppClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("would_like_to_remove_ads") + " " + adsPrice + " " + GapiConfig.getInstance().getMsgById("bucks_questionmark"),
												 GapiConfig.getInstance().getMsgById("remove_ads"), 
												 GapiConfig.getInstance().getMsgById("yes"), 
												 GapiConfig.getInstance().getMsgById("no"), 
												 true, 
												 true,
												 notification);
			}
		};
		/**
		 * Confirms ad removal. If the flag is already set, OK only closes the dialog. Otherwise,
		 * with enough bucks (for example 25 against a price of 20), it sends the custom-attribute
		 * request; with 15, it shows the not-enough-bucks dialog.
		 */
		DialogNotification notification = new DialogNotification()
		{
		@Override
		public void onOk()
		{
			TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
			boolean isBuyAdsFlag = preferences.getBoolean("BUY_ADS_FLAG", false);
			GapiLog.i("buyads", "Flag Ads in inApp " +isBuyAdsFlag);
			
			if(!isBuyAdsFlag)
			{
				// Bucks are only checked here; the deduction waits for the request to succeed.
				if(UserManager.getInstance().gameBucks >= adsPrice)
				{
					// Call Custom attribute set api
					Gapi.getInstance().updateCustomAttribute(attributesInterface, "{\"BuyAds\":\"yes\"}");
					
				}
				else
				{
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("you_dont_have_enough_bucks"),
													 GapiConfig.getInstance().getMsgById("remove_ads"), 
													 GapiConfig.getInstance().getMsgById("ok"), 
													 "", 
													 true, 
													 false,
													 dialogNotification);
				}
			}
		//Hide again dialog manager
		DialogManager.getInstance().hide();
		super.onOk();
		}
		@Override
		public void onCancel()
		{
			//Hide again dialog manager
			DialogManager.getInstance().hide();	
			super.onCancel();
		}	
	};
	
	// Callback of the custom attribute update that removes ads
	CustomAttributesInterface attributesInterface = new CustomAttributesInterface()
	{
	
		@Override
		public void onSuccess(String successMessage)
		{
			// Negates the price to deduct it; a price of 20 calls updateGameBucks(-20).
			UserManager.getInstance().updateGameBucks(adsPrice * -1);
			// Remove Ads
			TapFishActivity.getActivity().removeAds();
			UserManager.getInstance().updateUser();
			//Update in shared pref
			BaseInAppPurchasePopup.this.updateBuyAdsFlag(true);
			// Hide Button
			buyAdsFreeAppButton.setVisibility(View.GONE);
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removed_from_your_game"),
											 GapiConfig.getInstance().getMsgById("remove_ads"), 
											 GapiConfig.getInstance().getMsgById("ok"), 
											 "", 
											 true, 
											 false,
											 dialogNotification);
			
			GapiLog.i("buyads", "Custom attribute interface on success");
			
			TapFishUtil.postGameState(UserManager.getInstance().level, (int)UserManager.getInstance().gameXps, null);
		}
	
		@Override
		public void onNetworkFailure(String serverMessage)
		{
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"),
											 GapiConfig.getInstance().getMsgById("remove_ads"), 
											 GapiConfig.getInstance().getMsgById("retry"), 
											 GapiConfig.getInstance().getMsgById("cancel"), 
											 true, 
											 true,
											 notification);
			
			// Update Flag
			BaseInAppPurchasePopup.this.updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on network failure");
		}
	
		@Override
		public void onFailure(String errorMessage)
		{
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"),
											 GapiConfig.getInstance().getMsgById("remove_ads"), 
											 GapiConfig.getInstance().getMsgById("retry"), 
											 GapiConfig.getInstance().getMsgById("cancel"), 
											 true, 
											 true,
											 notification);
			// Update Flag
			BaseInAppPurchasePopup.this.updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on failure");
			
		}
	
		@Override
		public void onCancel()
		{
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("ads_removal_failed_try_again"),
											 GapiConfig.getInstance().getMsgById("remove_ads"), 
											 GapiConfig.getInstance().getMsgById("retry"), 
											 GapiConfig.getInstance().getMsgById("cancel"), 
											 true, 
											 true,
											 notification);
			// Update Flag
			BaseInAppPurchasePopup.this.updateBuyAdsFlag(false);
			GapiLog.i("buyads", "Custom attribute interface on success");
			
		}
};

	/**
	 * Stores the flag that show and the confirmation handler read to decide whether ads can still
	 * be bought.
	 */
	public void updateBuyAdsFlag(boolean buy)
	{
		// Getting shared preference
		TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
		// Updating flag in shared preference
		preferences.putBoolean("BUY_ADS_FLAG", buy);
			
	}
	
	/**
	 * Shared by the claim and refresh buttons; both reload the claim page.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			loadClaimPage();
		}	
	};
}
