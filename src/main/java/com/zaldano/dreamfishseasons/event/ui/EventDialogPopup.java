/*
 * Hosts the event popup and the download callbacks that turn a fetched store item into a granted
 * reward. The constructor builds the dialog from the shared activity context and the current event
 * data, and wires back-key and dismiss handling. show() blocks game operations and onDismiss
 * restores them, so each display has to end in a dismiss or cancel for input to return.
 * TapFishStoreItemZipListener receives download results, checks the item's textures, checks the
 * price or grants the item for free through addToTank, records claimed rewards with EventManager
 * and logs analytics events. Subclasses react through the empty storeItemOn* hooks.
 */
package com.zaldano.dreamfishseasons.event.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.store.StoreItemIconListener;
import com.dalrinor.gapi.store.StoreItemListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.DownloadManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.model.EventModel;
import com.zaldano.dreamfishseasons.event.model.EventReward;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.user.UserManager;

/**
 * Registered as its own dismiss listener, so both cancel() and dismiss() end in onDismiss.
 */
public class EventDialogPopup implements DialogInterface.OnDismissListener {

  protected Dialog                    eventPopupDialog = null;
  protected LayoutInflater            inflater         = null;
  protected Button                    closeBtn         = null;
  /**
   * Snapshot of the event data taken once in the constructor. The festival-complete and buy-bucks
   * logging read id and name from it, while logFlurryEventClaimReward queries EventManager again.
   */
  protected EventModel                eventData        = null;
  protected TextView                  downloadingText  = null;
  /**
   * Gates the close button and the back key: while it is false, neither closes the popup. This
   * class sets only its initial value.
   */
  private boolean                     viDownloaded     = true;
  protected ProgressBar               downloadSpinner  = null;
  /**
   * Progress overlay for downloads. onSuccess and addToTankLocalReward hide it and dismiss the
   * popup only when it is non-null.
   */
  protected RelativeLayout            downloader       = null;

  /**
   * Uses BaseActivity's context for both the inflater and the dialog, and reads the event data at
   * construction time rather than at show time.
   */
  public EventDialogPopup() {
    inflater = (LayoutInflater) BaseActivity.getContext()
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    eventData = EventManager.getInstance().getEventData();

    eventPopupDialog = new Dialog(BaseActivity.getContext(), R.style.preview);
    eventPopupDialog.setOnKeyListener(onKeyListener);
    eventPopupDialog.setOnDismissListener(this);
  }

  /**
   * Runs a garbage collection pass before display, then disables game operations. onDismiss
   * re-enables them, so the two calls stay paired.
   */
  public void show() {
    TapFishUtil.callSystemGCAndFinalization();
    TapFishActivity.getActivity().DisableAllOperations();
    if (eventPopupDialog != null) {
      eventPopupDialog.show();
    }
  }

  /**
   * Uses cancel() rather than dismiss(). On an Android Dialog, cancel also dismisses, so onDismiss
   * still re-enables operations.
   */
  View.OnClickListener closeClickListener = new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                              if (eventPopupDialog != null &&
                                                  viDownloaded) {
                                                eventPopupDialog.cancel();
                                              }
                                            }
                                          };
  /**
   * Acts only on the back key's ACTION_DOWN, and only while viDownloaded is true. Every other key
   * event returns false, so the dialog's own handling still sees it.
   */
  DialogInterface.OnKeyListener       onKeyListener    = new DialogInterface.OnKeyListener() {
                                                         @Override
                                                         public boolean onKey(DialogInterface dialog,
                                                                              int keyCode,
                                                                              KeyEvent event){
                                                           boolean response = false;
                                                           if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                                                               (event.getAction() == KeyEvent.ACTION_DOWN)) {
                                                             if (viDownloaded) {
                                                               if (eventPopupDialog != null &&
                                                                   eventPopupDialog.isShowing()) {
                                                                 eventPopupDialog.cancel();
                                                               }
                                                               response = true;
                                                             }
                                                           }
                                                           return response;
                                                         }
                                                       };
  /**
   * Listener handed to the no-currency dialog. Both buttons only close it; this popup takes no
   * follow-up action.
   */
  DialogNotificationListener          notEnoughCurrency = new DialogNotificationListener() {
                                                          @Override
                                                          public void onOk() {
                                                            DialogManager.getInstance().hide();
                                                          }

                                                          @Override
                                                          public void onDismiss() {

                                                          }

                                                          @Override
                                                          public void onCancel() {
                                                            DialogManager.getInstance().hide();
                                                          }

                                                          @Override
                                                          public void onClose() {

                                                          }
                                                        };

  /**
   * Hook run from onDownloadingStart after the overlay is shown. It is empty here so subclasses
   * can override it.
   */
  protected void storeItemOnDownoadingStart() {

  }

  /**
   * Shows a try-later message. Only its OK button does anything: it re-enables all claim buttons
   * on EventBreedReward and then hides the message.
   */
  protected void storeItemOnFail() {

    DialogManager.getInstance()
              .show("There is some problem in downloading the resource. Please try later.",
                  "Unable to Download", "Ok", null, true, false,
                  new DialogNotificationListener() {
                    @Override
                    public void onOk() {
                      EventBreedReward.getInstance().setAllClaimButtonsDisabled(false);
                      DialogManager.getInstance().hide();
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClose() {

                    }

                  });
  }

  /**
   * Called at the end of every onSuccess that is not cancelled, whether or not the item was
   * granted.
   */
  protected void storeItemOnSuccess(){}

  protected void storeItemOnCancel(){}

  /**
   * Picks, by store name compared ignoring case, the texture variants that must exist. For
   * example, a "Food Bricks" item needs its "2" and "selected" bitmaps, while a "Fish Eggs" item
   * needs four variants. A null item or any other store name returns false, so the zip listener
   * never grants such an item.
   */
  public boolean doesAllResourcesExists(StoreVirtualItem virtualItem) {
    boolean allBitMapExists = false;

    if (virtualItem != null) {
      if (virtualItem.getStoreName().equalsIgnoreCase("Fish Eggs")) {
        allBitMapExists = TextureManager.getInstance().isAllBitmapsExists(
                  virtualItem, "1", "2", "3", "selected");

      } else if (virtualItem.getStoreName().equalsIgnoreCase("Food Bricks")) {
        allBitMapExists = TextureManager.getInstance().isAllBitmapsExists(
                  virtualItem, "2", "selected");

      } else if (virtualItem.getStoreName().equalsIgnoreCase("Decorations")) {
        allBitMapExists = TextureManager.getInstance().isAllBitmapsExists(
                  virtualItem, "2", "selected");

      } else if (virtualItem.getStoreName().equalsIgnoreCase("Plant")) {
        allBitMapExists = TextureManager.getInstance().isAllBitmapsExists(
                  virtualItem, "2", "selected");

      } else if (virtualItem.getStoreName().equalsIgnoreCase("Backgrounds")) {
        allBitMapExists = TextureManager.getInstance().isAllBitmapsExists(
                  virtualItem, "default", "store");
      }

    }
    return allBitMapExists;
  }

  /**
   * Checks bucks and coins independently, so an item priced in both can show two no-currency
   * dialogs. A price of zero skips that check. Prices are floats cast to int, so 4.9 bucks is
   * checked as 4. The bucks-purchase analytics event is logged only when both checks passed.
   * Nothing is deducted here.
   */
  private boolean isCurrenyAvaliable(StoreVirtualItem viDownload) {
    boolean isEnoughCurreny = true;
    if (viDownload.getBucks() > 0
              && !UserManager.getInstance().isEnoughBucks(
                        (int) viDownload.getBucks())) {
      TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);      
      isEnoughCurreny = false;
    }
    if (viDownload.getCoins() > 0
              && !UserManager.getInstance().isEnoughCoins(
                        (int) viDownload.getCoins())) {
    	TapFishUtil.showNoCurrencyDialog(false, notEnoughCurrency);
		isEnoughCurreny = false;
    }
    
    if(viDownload.getBucks()>0 && isEnoughCurreny) {
	    	logFlurryEventBuyBuckItem(viDownload);
    }
    
    return isEnoughCurreny;
  }

  /**
   * Receives the zip download result for one store item. isFree decides whether the price is
   * checked. For free items, obj picks the path: null grants the item, a Boolean true grants it
   * and opens the breeding lab, and anything else is treated as an EventReward and recorded as
   * claimed.
   */
  public class TapFishStoreItemZipListener implements StoreItemListener {
    IStoreItemModel        stm    = null;
    boolean                isFree = false;
    Object                 obj    = null;

    public TapFishStoreItemZipListener(IStoreItemModel stm, boolean isFree,
                                       Object obj) {
      this.stm = stm;
      this.isFree = isFree;
      this.obj = obj;
    }

    @Override
    public void onFail(IStoreItemModel storeItemModel, Constants.StatusType errorType,
                       String errDesc) {
      TransparentDialog.getInstance().hide();
      downloader.setVisibility(View.GONE);
      storeItemOnFail();      
      TransparentDialog.getInstance().hide();
    }

    @Override
    public void onSuccess(IStoreItemModel storeItemModel, String path) {
      // When the shared cancel flag is set, the result is ignored: nothing is granted, the overlay
      // and popup stay as they are, and storeItemOnSuccess is not called.
      if (DownloadManager.canceldownLoad) {

      } else {

        StoreVirtualItem vi = (StoreVirtualItem) storeItemModel;
        vi.setPath(path == null ? "" : path);

        StoreVirtualItem downloadedVirtualItem = (StoreVirtualItem) storeItemModel;

        if (doesAllResourcesExists(downloadedVirtualItem)) {

          if (!isFree) {

            // A paid item is granted only if the currency check passes. On a shortfall, the
            // no-currency dialog stays up and the popup is still dismissed below.
            if (isCurrenyAvaliable(downloadedVirtualItem)) {
              try {
                addToTank(vi, isFree);

              } catch (ClassCastException cce) {
                GapiLog.e("EventDialogPopUp", cce);
              }
            }
          } else {
            if (obj != null) {
              try {

                // A Boolean marks a breeding-lab claim: the item is granted with showDialog off,
                // the pointer state is selected and the lab opens. A Boolean false grants nothing.
                if (obj instanceof Boolean) {
                  boolean data = ((Boolean) obj).booleanValue();
                  if (data) {
                    addToTank(vi, isFree, false);
                    TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
                    BreedingLabDialog.getInstance().show(1);
                  }
                } else {
                  // The item is granted before obj is cast. If obj is not an EventReward, the
                  // ClassCastException is logged after the grant and no claim is recorded.
                  addToTank(vi, isFree);
                  EventReward reward = (EventReward) obj;

                  EventManager.getInstance()
                            .incrementEventRecordForClaimedReward(reward);
                  logFlurryEventClaimReward();
                  // Checked after each recorded claim, once the claim count has been incremented.
                  if (EventManager.getInstance().areAllRewardsClaimed()) {
                    logFlurryEventFestivalComplete();
                  }
                  TransparentDialog.getInstance().hide();
                }
              } catch (ClassCastException cce) {
                GapiLog.e("EventDialogPopup", cce);
              }
            } else {
              addToTank(vi, isFree);
            }

          }
        } else {
          // Missing textures end in a short toast. Nothing is checked for price or granted, but
          // the popup is still dismissed below.
          Toast.makeText(BaseActivity.getContext(), "Image is not downloaded",
                    Toast.LENGTH_SHORT).show();
          TransparentDialog.getInstance().hide();
        }

        // Closes the popup after every non-cancelled result, granted or not, provided a downloader
        // view exists.
        if (downloader != null) {
          downloader.setVisibility(View.GONE);
          eventPopupDialog.dismiss();
        }
        storeItemOnSuccess();               
      }

    }

    @Override
    public void onCancel() {
      // Unlike onSuccess, neither onCancel nor onFail dismisses the popup; they only take down the
      // overlays.
      TransparentDialog.getInstance().hide();
      downloader.setVisibility(View.GONE);
      storeItemOnCancel();           
    }

    @Override
    public void onDownloadingStart() {
      // Shows the overlay before the subclass hook runs.
      downloader.setVisibility(View.VISIBLE);
      storeItemOnDownoadingStart();
    }

  }

  public static void onDestroy() {

  }

  /**
   * Fills one icon view when its bitmap arrives. onError does nothing while the cancel flag is
   * set, whereas onSuccess hides the spinner even then.
   */
  public class TapFishStoreItemIconListener implements StoreItemIconListener {
    ImageView   iconImage   = null;
    ProgressBar iconSpinner = null;

    public TapFishStoreItemIconListener(ImageView img, ProgressBar pb,
                                        int rowNum) {
      iconImage = img;
      iconSpinner = pb;
    }

    @Override
    public void onError(Constants.StatusType status, String errorDesc) {
      if (!DownloadManager.canceldownLoad) {
                if (iconSpinner != null) {
                    iconSpinner.setVisibility(View.GONE);
                }
                if (iconImage!=null) {
                    iconImage.setVisibility(View.VISIBLE);
                }
      }


    }

    @Override
    public void onSuccess(IStoreModel stm, Bitmap bitmap) {
      if (!DownloadManager.canceldownLoad) {
                if (iconImage != null && bitmap != null) {
                    if (stm instanceof StoreVirtualItem) {
                        iconImage.setImageBitmap(bitmap);
                        iconImage.setVisibility(View.VISIBLE);
                    } else if (stm instanceof StoreCategoryModel) {
                        iconImage.setImageBitmap(bitmap);
                        iconImage.setVisibility(View.VISIBLE);
                    } else {
                        iconImage.setImageBitmap(bitmap);
                        iconImage.setVisibility(View.VISIBLE);
                    }

                }
      }

				if (iconSpinner != null) {
					iconSpinner.setVisibility(View.GONE);
				}

    }

    @Override
    public void onDownoadingStart() {

    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Runs for both cancel and dismiss, balancing the DisableAllOperations call in show().
    TapFishActivity.getActivity().EnableAllOperations();
    TransparentDialog.getInstance().hide();
  }

  /**
   * Grants with both the confirmation dialog and the fish-unlocked message on. The three-argument
   * overload lets the caller switch the dialog off.
   */
  private void addToTank(StoreVirtualItem viDownload, boolean isFree) {

    boolean showDialog = true;
    boolean showFishUnlockedMsg = true;

    TapFishUtil.claimReward(viDownload, true, isFree, showDialog,
              showFishUnlockedMsg);

  }

  private void addToTank(StoreVirtualItem viDownload, boolean isFree,
                         boolean showDialog) {

    boolean showFishUnlockedMsg = true;

    TapFishUtil.claimReward(viDownload, true, isFree, showDialog,
              showFishUnlockedMsg);

  }

  /**
   * Applies the same grant and claim bookkeeping as the EventReward branch of onSuccess, but
   * without a download callback. It grants the item, records the reward, logs the claim and, once
   * all rewards are claimed, the completion event, then closes the popup if a downloader exists.
   * It checks neither textures nor price.
   */
  public void addToTankLocalReward(StoreVirtualItem viDownload, boolean isFree,
                                   EventReward reward) {

    boolean showDialog = true;
    boolean showFishUnlockedMsg = true;

    TapFishUtil.claimReward(viDownload, true, isFree, showDialog,
              showFishUnlockedMsg);

    EventManager.getInstance().incrementEventRecordForClaimedReward(reward);
    logFlurryEventClaimReward();
    if (EventManager.getInstance().areAllRewardsClaimed()) {
      logFlurryEventFestivalComplete();
    }

    if (downloader != null) {
      downloader.setVisibility(View.GONE);
      eventPopupDialog.dismiss();
    }

  }

  /**
   * Skips logging when the event id or name is null.
   */
  private void logFlurryEventFestivalComplete() {
    String eventId = eventData.getId();
    String eventName = eventData.getEventName();
    
    if(eventId!=null && eventName!=null)    
    FlurryHandler.logFlurryEventFestivalBreedingComplete(eventId, eventName);
  }
  
  /**
   * The preference key joins the id straight onto the text, so id 12 gives "Event 12Claim Reward".
   * The flag is written before the null check, so an event with a null name or id is marked as
   * claimed without being logged.
   */
  private void logFlurryEventClaimReward() {

	    // Preference flag so the claim is only logged once per event
	    String eventClaimFirstReward = "Event "
	              + EventManager.getInstance().getEventData().getId()
	              + "Claim Reward";

	    TFSharedPreferences prefs = TFPreferencesManager.
	              getDefaultSharedPreferences();
	    boolean isEventFirstRewardClaimed = prefs.getBoolean(
	              eventClaimFirstReward, false);

	    if (!isEventFirstRewardClaimed) {
	      String eventId = EventManager.getInstance().getEventData().getId();
	      String eventName = EventManager.getInstance().getEventData()
	                .getEventName();

	      prefs.putBoolean(eventClaimFirstReward, true);
	      
	      if(eventId!=null && eventName!=null)      
	      FlurryHandler
	                .logFlurryEventFestivalBreedingClaimReward(eventId, eventName);
	    }

	  }

  
  /**
   * Sends the bucks price as a float string, so a price of 25 becomes "25.0". A null event id,
   * event name, item id or item name skips the call.
   */
  private void logFlurryEventBuyBuckItem(StoreVirtualItem vi) {
		String eventId = eventData.getId();
	    String eventName = eventData.getEventName();
	    String viId = vi.visible_id;
	    String viName = vi.getName();
	    String viAmount = Float.toString(vi.getBucks());
	    
	    if(eventId!=null && eventName!=null && viId!=null && viName!=null && 
	    										viAmount!=null)
	    	FlurryHandler.logFlurryEventFestivalBreedingBuyBuckItem(eventId, eventName, viId, viName, viAmount);

  }

}
