/*
 * Carries out the actions of the detail popup for a tank decoration or plant: move, return to
 * inventory, flip, sell and bring to front. Each action updates the sprite and its database
 * record. Removing the sprite from the tank is queued on GameThreadQueueManager and runs when a
 * game cycle completes. Selling takes two steps: onSell stores the item in the decoration or plant
 * field and shows a confirmation dialog, and the matching confirmation handler reads that field in
 * onOk, awards coins and 2 XP, logs a quest action and clears the field. If the current tank is
 * locked, selling only shows a message that closes through pointerClick.
 */
package com.zaldano.dreamfishseasons.popup;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.listener.DetailPopupListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

public class PlantDecorationPopupListener implements DetailPopupListener {
    
    
    /**
     * Decoration waiting for the sell confirmation. onSell sets it, sellDecorationConfirmation
     * reads it, and onCancel or the queued removal sets it back to null. Only one can be pending,
     * so a second onSell before confirmation replaces the first.
     */
    private Decoration decoration=null;
    /**
     * Plant waiting for the sell confirmation. It follows the same life cycle as the decoration
     * field and is used only by sellPlantConfirmation.
     */
    private Plant plant=null;

    /**
     * Hides the popup and makes the decoration the tank's selected sprite through
     * m_selectedSpriteItem. Nothing is written to the database here.
     */
    @Override
    public void onMove(Decoration deco) {
	DetailPopup.getInstance().hide();
	deco.setSelected(true);
	TankManager.getInstance().m_selectedSpriteItem = deco;
    }
    
    @Override
    public void onMove(Plant plant) { 
	DetailPopup.getInstance().hide();
	plant.setSelected(true);
	TankManager.getInstance().m_selectedSpriteItem = plant;
    }

    /**
     * A null decoration does nothing, and the popup stays open. The count is read before the
     * record is deleted and before the queued removal runs, so it still includes this decoration.
     * A count of 1 or less means it is the last one of its virtual item in the tank, so the type
     * is also removed from the tank. Both branches queue the same removeFromTank call.
     */
    @Override
    public void onInventory(final Decoration deco) {
	if(deco != null){
	    final int count = TankManager.getInstance().getExistingDecorationCount(deco.getVirtualItem());
	    TapFishDataHelper.getInstance().deleteDecoration(deco);
	    TapFishUtil.addDecorationToInventoryDB(deco);
	    if(count <= 1){
		TankManager.getInstance().removeDecorationTypeFromTank(deco.getVirtualItem());
		
		deco.getVirtualItem();
		GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
		    
		    @Override
		    public void onCycleCompletion() {
			TankManager.getInstance().removeFromTank(deco);
		    }
		});
	    }else{
		GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
		    
		    @Override
		    public void onCycleCompletion() {
			TankManager.getInstance().removeFromTank(deco);
		    }
		});
	    }
	    DetailPopup.getInstance().hide();
	}
    }
    
    /**
     * Works the same way as the decoration version, using the plant count, the plant delete and
     * the plant inventory helpers. A count of 1 or less also removes the plant type from the tank.
     */
    @Override
    public void onInventory(final Plant plant) {
	if(plant != null){
	    final int count = TankManager.getInstance().getExistingPlantCount(plant.getVirtualItem());
	    TapFishDataHelper.getInstance().deletePlant(plant);
	    TapFishUtil.addPlantToInventoryDB(plant);
	    if(count <= 1){
		TankManager.getInstance().removePlantTypeFromTank(plant.getVirtualItem());
		GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
		    
		    @Override
		    public void onCycleCompletion() {
			TankManager.getInstance().removeFromTank(plant);
		    }
		});
	    }else{
		GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
		    
		    @Override
		    public void onCycleCompletion() {
			TankManager.getInstance().removeFromTank(plant);
		    }
		});
	    }
	    DetailPopup.getInstance().hide();
	}
    }

    /**
     * Toggles the direction and saves it. A value of 0 becomes 1, and any other value, such as 1,
     * becomes 0.
     */
    @Override
    public void onFlip(Decoration deco)  {
	if(deco != null){
	    deco.setDirection((deco.getDirection() == 0)? 1:0);
	    TapFishDataHelper.getInstance().updateDecoration(deco);
	    DetailPopup.getInstance().hide();
	}
    }
    
    @Override
    public void onFlip(Plant plant) {
	if(plant != null){
	    plant.setDirection((plant.getDirection() == 0)? 1:0);
	    TapFishDataHelper.getInstance().updatePlant(plant);
	    DetailPopup.getInstance().hide();
	}
    }

    /**
     * A tank is treated as locked only when isLocked() returns exactly 1. In that case the popup
     * is closed and a message is shown. Otherwise the popup stays up under the confirmation
     * dialog. The prompt joins three localized fragments, the name and the selling price with
     * single spaces, for example "msg1 Rock msg2 50 msg3".
     */
    @Override
    public void onSell(Decoration deco) {
	if(TankManager.getInstance().getCurrentTank().isLocked() == 1)
	{
	    DetailPopup.getInstance().hide();
	    DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("lock_tank_sell_decoration"),
		    null,null,null, true, false, pointerClick);
	}
	else
	{
	    this.decoration=deco;
	    String message= GapiConfig.getInstance().getMsgById("sell_decoration_plant_msg_1")+" "
		    +deco.getName()+" "+GapiConfig.getInstance().getMsgById("sell_decoration_plant_msg_2")+" "
		    +deco.getVirtualItem().getSellingPrice()+" "+GapiConfig.getInstance().getMsgById("sell_decoration_plant_msg_3");
	    DialogManager.getInstance().show(message,
		    null,null,null, true, true, sellDecorationConfirmation);
	}
    }
    
    /**
     * Plant version of the sell prompt. It uses its own locked-tank message and hands the
     * confirmation to sellPlantConfirmation.
     */
    @Override
    public void onSell(final Plant plant) {
	if(TankManager.getInstance().getCurrentTank().isLocked() == 1)
	{
	    DetailPopup.getInstance().hide();
	    DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("lock_tank_sell_plant"), null, null,null, true, false, pointerClick);
	}
	else
	{
	    this.plant=plant;
	    String message =GapiConfig.getInstance().getMsgById("sell_decoration_plant_msg_1")+" "
		    +plant.getName()+" "+GapiConfig.getInstance().getMsgById("sell_decoration_plant_msg_2")+" "
		    +plant.getVirtualItem().getSellingPrice()+" "+GapiConfig.getInstance().getMsgById("sell_decoration_plant_msg_3");
	    DialogManager.getInstance().show(message, null, null,null, true, true, sellPlantConfirmation);
	}
    }

    /**
     * Handles the answer to the decoration sell prompt and acts on the decoration field.
     */
    DialogNotification sellDecorationConfirmation = new DialogNotification() {
	@Override
        public void onDismiss() {
	    // When the dialog closes without OK being pressed, all five popup buttons are enabled
	    // again so the popup can still be used.
	    if (!DialogManager.getInstance().isOkPressed){
		DetailPopup.getInstance().closeButton.setEnabled(true);
		DetailPopup.getInstance().moveButton.setEnabled(true);
		DetailPopup.getInstance().sellButton.setEnabled(true);
		DetailPopup.getInstance().flipButton.setEnabled(true);
		DetailPopup.getInstance().inventoryButton.setEnabled(true);
	    }
	    	
        }
	    
	@Override
        public void onOk() {
	    // Both dialogs are hidden first. The count is taken before the record is deleted, for the
	    // same last-of-its-type check used by onInventory.
	    DialogManager.getInstance().hide();
	    DetailPopup.getInstance().hide();
	    if(decoration!=null){
		int count = TankManager.getInstance().getExistingDecorationCount(decoration.getVirtualItem());
		TapFishDataHelper.getInstance().deleteDecoration(decoration);
		TFRewardAnimationHandler animation=new TFRewardAnimationHandler();
		// The coin amount shown is the selling price, drawn at the screen centre. A second
		// animation shows a fixed 2 XP.
		animation.awardAnimation("reward_coin", "" + decoration.getVirtualItem().getSellingPrice(), GameUIManager.screenWidth / 2.0F,
			GameUIManager.screenHeight / 2.0F, "coins" );					
		animation=new TFRewardAnimationHandler();
		animation.awardAnimation("xp_star", "" + 2, GameUIManager.screenWidth / 2.0F,
			GameUIManager.screenHeight / 2.0F, "_xp" );				
		UserManager.getInstance().updateUser();
		StoreVirtualItem item = decoration.getVirtualItem();
		if (item != null) {
			// The quest info joins the store, category and item ids with hyphens, for example
			// "3-7-42".
			String infoStr = item.getStoreVisibleId()+ "-"+ item.getCategorVisibleId()+ "-"+ item.getVirtualItemId();
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeSellVirtualItem, infoStr);							
		}
		// The coin sound plays only when isMusicOn is set. Any exception is logged and not
		// rethrown, so the sale still finishes.
		if(TapFishSoundManager.getInstance().isMusicOn)
		    try{
			TapFishSoundManager.getInstance().playTickSound(R.raw.coins);
		    } catch (Exception e) {
			  GapiLog.e("sellDecorationConfirmation(PlantDecorationPopupListener)", e);  
			  GapiLog.e(this.getClass().getName(), e); 
		    }
		// For the last decoration of its type, the queued task also frees cached textures.
		// Animatable items free frames 1 to getAnimationCount plus the "selected" and "store"
		// images. Other items free the "2", "selected" and "store" images.
		if(count <= 1){
		    TankManager.getInstance().removeDecorationTypeFromTank(decoration.getVirtualItem());
		    final StoreVirtualItem item1 = decoration.getVirtualItem();
	            GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
	                
	                @Override
	                public void onCycleCompletion() {
	            		if(item1.isAnimatable()){
	    				TextureManager.getInstance().releaseCachedResources(item1, 1, item1.getAnimationCount());
	    				TextureManager.getInstance().releaseCachedResources(item1,"selected","store");
	    			}
	    			else{
	    				TextureManager.getInstance().releaseCachedResources(item1,"2","selected","store");
	    			}
	                    // The decoration field is read when the cycle completes, not when the task
	                    // is queued, and is then cleared.
	                    TankManager.getInstance().removeFromTank(decoration);
	                    decoration=null;
	                }
	            });
		}else{
		    GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
	                
	                @Override
	                public void onCycleCompletion() {
	                    TankManager.getInstance().removeFromTank(decoration);
	                    decoration=null;
	                }
	            });
		}	
	    }
        }
	@Override
        public void onCancel() {
	    // Cancel drops the pending decoration and leaves the popup's buttons to onDismiss.
	    DialogManager.getInstance().hide();
	    decoration=null;
        }
    };
    
    /**
     * Same sell flow as sellDecorationConfirmation, but it acts on the plant field and uses the
     * plant count and the plant delete.
     */
    DialogNotification sellPlantConfirmation = new DialogNotification() {
	 @Override
	 public void onDismiss() {
	     	if (!DialogManager.getInstance().isOkPressed){
			DetailPopup.getInstance().closeButton.setEnabled(true);
			DetailPopup.getInstance().moveButton.setEnabled(true);
			DetailPopup.getInstance().sellButton.setEnabled(true);
			DetailPopup.getInstance().flipButton.setEnabled(true);
			DetailPopup.getInstance().inventoryButton.setEnabled(true);
	     	}
         }
	 
	 
	 @Override
	 public void onOk() {
	     DialogManager.getInstance().hide();
	     DetailPopup.getInstance().hide();
	     if(plant!=null){
		 int count = TankManager.getInstance().getExistingPlantCount(plant.getVirtualItem());
		 TapFishDataHelper.getInstance().deletePlant(plant);
		 TFRewardAnimationHandler animation=new TFRewardAnimationHandler();
		 // The coin amount is the plant's selling price. XP is fixed at 2, and both animations are
		 // placed at the screen centre.
		 animation.awardAnimation("reward_coin", "" +plant.getVirtualItem().getSellingPrice(), GameUIManager.screenWidth / 2.0F,
			 GameUIManager.screenHeight / 2.0F, "coins" );					
		 animation=new TFRewardAnimationHandler();
		 animation.awardAnimation("xp_star", "" + 2, GameUIManager.screenWidth / 2.0F,
			 GameUIManager.screenHeight / 2.0F, "_xp" );				
		 UserManager.getInstance().updateUser();
		 StoreVirtualItem item1 = plant.getVirtualItem();
			if (item1 != null) {
				// The quest info is the store, category and item ids joined with hyphens.
				String infoStr = item1.getStoreVisibleId()+ "-"+ item1.getCategorVisibleId()+ "-"+ item1.getVirtualItemId();														
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeSellVirtualItem, infoStr);
			}
		  if(TapFishSoundManager.getInstance().isMusicOn)
	            try{
	        	TapFishSoundManager.getInstance().playTickSound(R.raw.coins);
	            } catch (Exception e) {
	        	  GapiLog.e("sellPlantConfirmation(PlantDecorationPopupListener)", e);  
	        	  GapiLog.e(this.getClass().getName(), e); 
	            }
		 // The last plant of its type also gets its type removed and its cached textures freed
		 // before removal. The plant field is read when the task runs and then cleared.
		 if(count <= 1){
		     TankManager.getInstance().removePlantTypeFromTank(plant.getVirtualItem());
			 final StoreVirtualItem item = plant.getVirtualItem();
	            GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
	                
	                @Override
	                public void onCycleCompletion() {
	                	if(item.isAnimatable()){
	        				TextureManager.getInstance().releaseCachedResources(item, 1, item.getAnimationCount());
	        				TextureManager.getInstance().releaseCachedResources(item,"selected","store");
	        			}
	        			else{
	        				TextureManager.getInstance().releaseCachedResources(item,"2","selected","store");
	        			}
	        			TankManager.getInstance().removeFromTank(plant);
	                    plant=null;
	                }
	            });
		 }else{
		    GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
	                
	                @Override
	                public void onCycleCompletion() {
	                    TankManager.getInstance().removeFromTank(plant);
	                    plant=null;
	                }
	            });
		 }
	    }
      }
	@Override
        public void onCancel() {
	    DialogManager.getInstance().hide();
	    // Drops the pending plant so a later onOk does nothing.
	    plant=null;   
        }
     };
	
	/**
	 * The sprite is raised only if its z index is below the tank's maximum. For example, with z 3
	 * and a maximum of 5 it is raised, and with z 5 it is left as is. The new value comes from
	 * getAndIncrementMaxZIndex and is saved.
	 */
	@Override
        public void onFront(final Decoration deco) {
	    if(deco != null && deco.getZIndex() < TankManager.getInstance().getCurrentTank().getMaxZIndex())
	    {
		final int maxZIndex = TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex();
		deco.setZIndex(maxZIndex);
		TapFishDataHelper.getInstance().updateDecoration(deco);	
		// Removal from the tank is queued for cycle completion, while AddInGameLayer runs at once
		// with the updated z index.
		GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
	                
	                @Override
	                public void onCycleCompletion() {
	                    TankManager.getInstance().removeFromTank(deco);
	                }
	            });
		TankManager.getInstance().getCurrentTank().AddInGameLayer(deco);
	    }
	    // Whether or not it was raised, the decoration ends up selected, as in onMove.
	    DetailPopup.getInstance().hide();
	    deco.setSelected(true);
	    TankManager.getInstance().m_selectedSpriteItem = deco;
        }
	
	/**
	 * Plant version of onFront, with the same z-index check, save, queued removal and re-add,
	 * followed by selection.
	 */
	@Override
	public void onFront(final Plant plant) {
	    if(plant != null && plant.getZIndex() < TankManager.getInstance().getCurrentTank().getMaxZIndex())
	    {
		final int maxZIndex = TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex();
		plant.setZIndex(maxZIndex);
		TapFishDataHelper.getInstance().updatePlant(plant);
		GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
	                
	                @Override
	                public void onCycleCompletion() {
	        		TankManager.getInstance().removeFromTank(plant);
	                }
	            });
		TankManager.getInstance().getCurrentTank().AddInGameLayer(plant);
	    }
	    
	    plant.setSelected(true);
	    TankManager.getInstance().m_selectedSpriteItem = plant;
	    DetailPopup.getInstance().hide();
        }
	
	/**
	 * Closes the dialog on either button. It is used only for the locked-tank messages, which have
	 * no follow-up action.
	 */
	DialogNotification pointerClick = new  DialogNotification() {
            @Override
            public void onOk() {
        	DialogManager.getInstance().hide();
            }
           @Override
           public void onCancel() {
        	 DialogManager.getInstance().hide();
           }
    	};
	
}
