/*
 * Shows a transparent dialog listing Deep Dive reward items and, once it is dismissed, moves each
 * of those items into the player's inventory. showInventoryPopUp stores the list, fetches assets
 * for items not yet on the device, and then builds one row per item on the main thread. The dialog
 * opens at once, so rows can appear after it is already visible. Any dismissal runs hideDialog,
 * which writes each item to the inventory database, queues its removal from the tank on the game
 * thread, and then clears the row layout and drops the view references.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.plant.Plant;

import java.util.ArrayList;

/*
 * This class shows the move inventory popup for items rewarded by Deep Dive.
 */
public class TFDeepDiveInventoryList {

	private View view = null;
	
	private Button closeButton = null;
	private TextView headingText = null;
	private TextView bodyText = null;
	private LinearLayout moveInventoryLayout = null;
	private Dialog inventDialog = null;
	/**
	 * Set by showInventoryPopUp and read again at dismissal; moveItemsToInventory iterates it
	 * without a null check, so it must be set before the dialog is dismissed.
	 */
	private ArrayList<StoreVirtualItem> itemsList = null;
	
	/**
	 * Only dismisses the dialog; the inventory move lives in the dismiss listener, so every way of
	 * closing the dialog runs the same path.
	 */
	View.OnClickListener closeButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			inventDialog.dismiss();
		}
	};
	
	DialogInterface.OnDismissListener dismissListner = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			hideDialog();
		}
	};
	
	/**
	 * Builds the views and dialog once per instance. BaseActivity.getContext() is used both as the
	 * inflater source and cast to Activity, so that context has to be an Activity.
	 */
	public TFDeepDiveInventoryList(){
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		view = inflater.inflate(R.layout.inventory_popup, (ViewGroup) ((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
		ViewFactory.getInstance().scaleView(view);
		moveInventoryLayout = (LinearLayout) view.findViewById(R.id.rewardListLayout);
		HorizontalScrollView scrollview = (HorizontalScrollView)view.findViewById(R.id.horizontalScrollView1);
	    scrollview.setHorizontalScrollBarEnabled( false);
		closeButton = (Button) view.findViewById(R.id.closeBtn);
		headingText = (TextView) view.findViewById(R.id.InventoryHeadingText);
		bodyText = (TextView) view.findViewById(R.id.bodyText);
		if(closeButton != null)
			closeButton.setDrawingCacheEnabled(false);
		if(headingText != null)
			headingText.setDrawingCacheEnabled(false);
		if(bodyText != null)
			bodyText.setDrawingCacheEnabled(false);
		new GameUIManager().setTypeFace(headingText, 0);
		new GameUIManager().setTypeFace(bodyText, 0);
		
		closeButton.setOnClickListener(closeButtonListener);	
		
		inventDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		inventDialog.setContentView(view);
		// Ties every dismissal of the dialog to hideDialog, which is where the rewards are
		// actually moved.
		inventDialog.setOnDismissListener(dismissListner);
	}
	
	/**
	 * The list is stored before the rows are populated so hideDialog moves exactly the items that
	 * were listed; rows are added later, after the download callback runs.
	 */
	public void showInventoryPopUp(ArrayList<StoreVirtualItem> moveToInventoryRewards){
		itemsList = moveToInventoryRewards;
		populateViews(moveToInventoryRewards);
		inventDialog.show();
	}
	
	/**
	 * Items are moved first, while itemsList is still set; then the rows are cleared and the
	 * layout reference is nulled, which makes a download callback that arrives later return early
	 * in getView instead of adding rows.
	 */
	private void hideDialog(){
		moveItemsToInventory();
		inventDialog.cancel();
		moveInventoryLayout.removeAllViews();
		view = null;
		moveInventoryLayout = null;
	}
	
	private void moveItemsToInventory(){
		// getStoreVisibleId chooses the object built for each item: 5 builds a Fish, 4 a
		// Decoration, 6 a Plant and 7 a FoodBrick; any other id is skipped and not moved. Each
		// object is placed at the screen centre, e.g. (540, 960) on a 1080x1920 screen.
		for (int count = 0; count < itemsList.size(); count++) {
			StoreVirtualItem item = itemsList.get(count);
			if(item.getStoreVisibleId() == 5){
				final Fish fish = new Fish(item, GameUIManager.screenWidth / 2.0f, GameUIManager.screenHeight / 2.0f, true);
				moveFishToInventory(fish);
			} else if (item.getStoreVisibleId() == 4) {
				float centerX = GameUIManager.screenWidth / 2.0f;
				float centerY = GameUIManager.screenHeight / 2.0f;
				Decoration decoration = new Decoration(item, centerX, centerY, 0, false);
				moveDecorationToInventory(decoration);
			} else if (item.getStoreVisibleId() == 6) {
				float centerX = GameUIManager.screenWidth / 2.0f;
				float centerY = GameUIManager.screenHeight / 2.0f;
				Plant plant = new Plant(item, centerX, centerY, 0);
				movePlantToInventory(plant);
			} else if (item.getStoreVisibleId() == 7) {
				float centerX = GameUIManager.screenWidth / 2.0f;
				float centerY = GameUIManager.screenHeight / 2.0f;
				FoodBrick foodBrick = new FoodBrick(item, centerX, centerY);
				moveFoodBrickToInventory(foodBrick);
			}
		}
	}
	
	/**
	 * If the fish is not hungry and the tank has a food brick, its last feed time is reset to now
	 * before it is saved. It is then written to the inventory database, and its removal from the
	 * tank is queued to run when the game thread's cycle completes.
	 */
	private void moveFishToInventory(final Fish fish){
		if(fish.fishState != FishGameConstants.HUNGRY){
			if(TankManager.getInstance().isFoodBrickExists()){
				fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
			}
		}
		TapFishUtil.addFishToInventoryDB(fish);
		// A count of 1 or less means this is the last fish of its type, so the type is also
		// dropped from the tank right away; the fish object itself is still removed later through
		// the queue. With a count of 3, only the queued removal happens.
		if(TankManager.getInstance().getExistingFishCount(fish.getVirtualItem()) <= 1){	
			GameThreadListener removeFishListener = new GameThreadListener() {
				
				@Override
				public void onCycleCompletion() {
					TankManager.getInstance().removeFishFromTank(fish);
				}
			};
			GameThreadQueueManager.getInstance().addInQueue(removeFishListener);
			TankManager.getInstance().removeFishTypeFromTank(fish.getVirtualItem());	
		} else {
			GameThreadListener removeFishListener = new GameThreadListener() {
				
				@Override
				public void onCycleCompletion() {
					TankManager.getInstance().removeFishFromTank(fish);
				}
			};
			GameThreadQueueManager.getInstance().addInQueue(removeFishListener);
		}	

	}
	
	private void moveDecorationToInventory(final Decoration decoration){	
		if( decoration != null ){
			
			// The count is read before deleteDecoration, so it reflects the tank while this
			// decoration is still counted.
			int decorationCategoryCount = TankManager.getInstance().getExistingDecorationCount(decoration.getVirtualItem());
			TapFishDataHelper.getInstance().deleteDecoration(decoration);
			TapFishUtil.addDecorationToInventoryDB(decoration);	
			// At 1 or less, the decoration type is removed immediately and the object through the
			// game-thread queue; otherwise only the queued removal runs.
			if(decorationCategoryCount <= 1){
				TankManager.getInstance().removeDecorationTypeFromTank(decoration.getVirtualItem());				
				GameThreadListener removeDecorationListener =  new GameThreadListener() {
					
					@Override
					public void onCycleCompletion() {
						TankManager.getInstance().removeFromTank(decoration);
					}
				};
				GameThreadQueueManager.getInstance().addInQueue(removeDecorationListener);
			} else {
				GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
					
					@Override
					public void onCycleCompletion() {
						TankManager.getInstance().removeFromTank(decoration);
					}
				});
			}
		}
	}
	
	private void movePlantToInventory(final Plant plant){		
		if( plant != null ){
			
			// Read before deletePlant, for the same reason as the decoration count: the plant
			// being moved is still included.
			int plantCategoryCount = TankManager.getInstance().getExistingPlantCount(plant.getVirtualItem());
			TapFishDataHelper.getInstance().deletePlant(plant);
			TapFishUtil.addPlantToInventoryDB(plant);
			// At 1 or less, the plant type is removed immediately and the object through the
			// game-thread queue; otherwise only the queued removal runs.
			if(plantCategoryCount <= 1){
				TankManager.getInstance().removePlantTypeFromTank(plant.getVirtualItem());				
				GameThreadListener removePlantListener =  new GameThreadListener() {
					
					@Override
					public void onCycleCompletion() {
						TankManager.getInstance().removeFromTank(plant);
					}
				};
				GameThreadQueueManager.getInstance().addInQueue(removePlantListener);
			} else {
				GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
					
					@Override
					public void onCycleCompletion() {
						TankManager.getInstance().removeFromTank(plant);
					}
				});
			}
		}
	}
	
	/**
	 * Food bricks are only moved between database tables; no tank removal is queued for them.
	 */
	private void moveFoodBrickToInventory(final FoodBrick foodBrick){
		if(foodBrick != null){
			TapFishDataHelper.getInstance().deleteFoodBrick(foodBrick);
			TapFishUtil.addFoodBrickToInventoryDB(foodBrick);
		}
	}
	
	
	private void populateViews(ArrayList<StoreVirtualItem> list){
		downloadResources(list);		
	}
	
	/**
	 * Used by both download-failure dialogs; only OK does anything, hiding the dialog, and the
	 * other callbacks are empty.
	 */
	private DialogNotificationListener unableToPreview = new DialogNotificationListener() {
		public void onOk() {
			DialogManager.getInstance().hide();			
		}

		public void onCancel() {

		}

		public void onDismiss() {
		}

		public void onClose() {

		}
	};
	
	/**
	 * Only non-null, non-local items whose path is still empty are downloaded. For three items
	 * where one is local and one already has a path, tempList holds one item. On success the full
	 * original list is rendered, so items that needed no download still get rows.
	 */
	private void downloadResources(final ArrayList<StoreVirtualItem> list) {
		ArrayList<StoreVirtualItem> tempList = new ArrayList<StoreVirtualItem>();		
		for (StoreVirtualItem item : list) {
			if (item != null && !item.isLocal() && item.getPath().equals("")) {
				tempList.add(item);
			}
		}

		DownloadResourcesDialog.getInstance().downloadResources(
				tempList, "Downloading Resources...", new DownloadResourcesListener() {
					
					@Override
					public void onDownloadSuccess() {
						// Posted to the main looper so that view work runs on the UI thread no
						// matter which thread calls back.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								getView(list);								
							}
						});
					}
					
					@Override
					public void onDownloadStart() {
						
					}
					
					@Override
					public void onDownloadFailure(final String error) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
							
								// That exact error text, compared case-insensitively, gets the
								// storage message; any other or null error gets the connection
								// message. In both cases no rows are built.
								if(error != null && error.equalsIgnoreCase("No space left on device")){
									DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false, unableToPreview);
								}else{								
									DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect",
											"OK", null, true, false, unableToPreview);
								}
								
							}
						});					
						
					}
				}, true);
	}
	/**
	 * Inflates one scaled row per item, with icon, loading bar and name, and appends it to the
	 * horizontal reward layout.
	 */
	private void getView(ArrayList<StoreVirtualItem> list){
		// Null once hideDialog has run, so rows are not added after the dialog has closed.
		if(moveInventoryLayout == null)
			return;
		
		LayoutInflater menuInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int position = 0;position<list.size();position++){	       
	        View rootView = menuInflater.inflate(R.layout.move_invent_item, null,false);       
	        ViewFactory.getInstance().scaleView(rootView);
	        ImageView itemIConImage=(ImageView)rootView.findViewById(R.id.itemIcon); 
	        ProgressBar loadBar=(ProgressBar)rootView.findViewById(R.id.loadingBar);
	        TextView itemName=(TextView)rootView.findViewById(R.id.itemName);
	        loadBar.setVisibility(View.VISIBLE);
			StoreVirtualItem vi = list.get(position);			
			// Non-local items show their downloaded thumbnail if one exists; otherwise the icon is
			// cleared and the loading bar stays visible.
			if (!vi.isLocal()) {
				if (!vi.getThumbnailPath().equals("")) {
					loadBar.setVisibility(View.GONE);
					itemIConImage.setVisibility(View.VISIBLE);
					// The thumbnail is read from "thumb.png" inside the item's thumbnail
					// directory, and the loading bar is hidden.
					itemIConImage.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap(vi.getThumbnailPath() + "/" + "thumb.png")));
				} else {
					//show loading bar if thumbnail path is not found
					itemIConImage.setBackgroundDrawable(null);
					loadBar.setVisibility(View.VISIBLE);
				}

			} else {
				loadBar.setVisibility(View.GONE);
				// Local items take their bitmap from TextureManager using the "store" variant
				// instead of a file path.
				Bitmap bitmap = TextureManager.getInstance().getBitmap(vi, "store");
				itemIConImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			itemName.setText(vi.getName());
			moveInventoryLayout.addView(rootView);
		}
	}
	
}
