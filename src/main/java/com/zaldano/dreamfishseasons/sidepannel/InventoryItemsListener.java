/*
 * Handles a tap on a side-panel inventory entry by finding the store item for the tapped inventory
 * record and placing it in the current tank, with the method chosen by the item's store category.
 * Fish and special items go through TankManager or BubbleFishManager. Decorations, plants and food
 * bricks each use their own TankManager method. Only when the placement reports success is the
 * record removed from the item's record list and passed to onSuccessDeduction. That method updates
 * or removes the panel entry and then deletes the record from inventory storage. A failed
 * placement leaves inventory and panel unchanged.
 */
package com.zaldano.dreamfishseasons.sidepannel;

import android.view.View;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.event.model.ActiveEventDB;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.store.listener.InventoryListener;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;

import java.util.ArrayList;

public class InventoryItemsListener implements InventoryListener
{
	/**
	 * Reassigned on every click; the success callbacks read this field when they run, not when the
	 * click happened, so they edit whichever list the latest click stored.
	 */
	ArrayList<InventoryItem> inventoryItemList;

	@Override
	public void onClick(final View v, final InventoryDB inventoryDB,
			final PannelManager pannelManager, final InventoryItem inventoryItem)
	{
		// Refreshed here so the deduction works on the data helper's current list.
		inventoryItemList = TapFishDataHelper.getInstance().getList();
		StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(
				inventoryDB.getStoreId(), inventoryDB.getCategoryId(),
				inventoryDB.getVirtualitemId());
		// If no store item matches the record's store, category and item ids, the tap does
		// nothing.
		if (virtualItem != null)
		{
			final TapFishDataHelper tapFishDataHelper = TapFishDataHelper.getInstance();
			// Category names are compared ignoring case; a name matching none of the branches
			// falls through with no action.
			if (virtualItem.getCategory().getStoreName().equalsIgnoreCase("Fish Eggs"))
			{
				// get values from GAPI
				int uniquTrainingFishNumber = 0;
				// Per-tank limit on distinct trainable fish comes from a remote config attribute;
				// absent, empty, unparseable or negative values all end as 0, which turns the
				// limit off.
				String uniquTrainingFish = GapiConfig.getInstance().responseObject
						.getCustomAttributesMap().get("numberOfTrickFish");
				if (uniquTrainingFish != null && uniquTrainingFish.length() > 0)
				{
					try
					{
						uniquTrainingFishNumber = TapFishUtil
								.parseInt(uniquTrainingFish);
					}catch (NumberFormatException e) {
						GapiLog.e("Invalid unique fish configuration", e);
						uniquTrainingFishNumber = 0;
					}
				}
				
				if (uniquTrainingFishNumber < 0)
				{
					uniquTrainingFishNumber = 0; // not a valid number
				}
				
				boolean isAlreadyThere = TankManager.getInstance()
						.getCurrentTank().fishTypes.contains(virtualItem);
				boolean isMaximumTankFishTypeFull = TankManager.getInstance()
						.getCurrentTank().getUniqueTrainingFishCounter() >= uniquTrainingFishNumber;
				boolean isTrainable = TapFishUtil.isTrainable(virtualItem);
				// Blocks only a new, trainable fish type when the limit is on and already reached,
				// e.g. limit 3 with counter 3 shows the dialog, counter 2 proceeds to addFish;
				// types already in the tank are never blocked.
				if (!isAlreadyThere && isTrainable
						&& uniquTrainingFishNumber != 0 && isMaximumTankFishTypeFull)
				{
					// Only informs the player; nothing is removed from inventory on this path.
					DialogManager
							.getInstance()
							.show("Your fish can't be moved to tank. Maximum " + uniquTrainingFishNumber + " different trainable fish are allowed in a tank.",
									"", "Ok", "", true, false,
									new DialogNotificationAdapter()
									{
										@Override
										public void onOk()
										{
											DialogManager.getInstance().hide();
										}
									});
				}
				else
				{
					TankManager.getInstance().addFish(virtualItem, inventoryDB,
							new VirtualItemTankListener()
							{
								@Override
								public void onSuccess()
								{
									// The record leaves the item's list only after the tank
									// accepted it.
									inventoryItem.inventoryDBs
											.remove(inventoryDB);
									onSuccessDeduction(inventoryItemList,
											inventoryDB, tapFishDataHelper, v,
											pannelManager, inventoryItem);
								}

								// Empty on purpose of the flow: a failed add skips both the list
								// removal and the deduction.
								@Override
								public void onFailure()
								{
								}
							});
				}
			}
			else if (virtualItem.getCategory().getStoreName()
					.equalsIgnoreCase("Breeded"))
			{
				// get values from GAPI
				int uniquTrainingFishNumber = 0;
				// Same limit check as the Fish Eggs branch, applied to bred fish.
				String uniquTrainingFish = GapiConfig.getInstance().responseObject
						.getCustomAttributesMap().get("numberOfTrickFish");
				if (uniquTrainingFish != null && uniquTrainingFish.length() > 0)
				{
					try
					{
						uniquTrainingFishNumber = TapFishUtil
								.parseInt(uniquTrainingFish);
					}catch (NumberFormatException e) {
						GapiLog.e("Invalid unique fish configuration", e);
						uniquTrainingFishNumber = 0;
					}
				}
				
				if (uniquTrainingFishNumber < 0)
				{
					uniquTrainingFishNumber = 0; // not a valid number
				}
				
				boolean isAlreadyThere = TankManager.getInstance()
						.getCurrentTank().fishTypes.contains(virtualItem);
				boolean isMaximumTankFishTypeFull = TankManager.getInstance()
						.getCurrentTank().getUniqueTrainingFishCounter() >= uniquTrainingFishNumber;
				boolean isTrainable = TapFishUtil.isTrainable(virtualItem);
				if (!isAlreadyThere && isTrainable
						&& uniquTrainingFishNumber != 0 && isMaximumTankFishTypeFull)
				{
					DialogManager
							.getInstance()
							.show("Your fish can't be moved to tank. Maximum " + uniquTrainingFishNumber + " different trainable fish are allowed in a tank.",
									"", "Ok", "", true, false,
									new DialogNotificationAdapter()
									{
										@Override
										public void onOk()
										{
											DialogManager.getInstance().hide();
										}
									});
				}
				else
				{
					TankManager.getInstance().addFish(virtualItem, inventoryDB,
							new VirtualItemTankListener()
							{
								@Override
								public void onSuccess()
								{
									inventoryItem.inventoryDBs
											.remove(inventoryDB);
									onSuccessDeduction(inventoryItemList,
											inventoryDB, tapFishDataHelper, v,
											pannelManager, inventoryItem);
								}

								@Override
								public void onFailure()
								{
								}
							});
				}
			}
			else if (virtualItem.getCategory().getStoreName()
					.equalsIgnoreCase("SpecialItem"))
			{
				// Event-specific handling applies only while an active event of version 5 exists;
				// otherwise the item is added as a plain fish below.
				if (EventHandler.getInstance() != null
						&& EventHandler.getInstance().getActiveEvent() != null
						&& EventHandler.getInstance().getEventVersion() == 5)
				{
					boolean isEventExpired = false;
					EventHandler handler = EventHandler.getInstance();
					if (handler != null)
					{
						isEventExpired = handler.isEventTimeEnded(GameTimeUtil
								.getInstance().getCurrentTime());
					}
					// A bubble fish record goes to BubbleFishManager while the event is still
					// running.
					if (inventoryDB.isBubbleFish() == 1 && !isEventExpired)
					{
						BubbleFishManager.getInstance().addBubbleFishFromInventory(
								virtualItem, inventoryDB, false,
								new VirtualItemTankListener()
								{
									@Override
									public void onSuccess()
									{
										inventoryItem.inventoryDBs
												.remove(inventoryDB);
										onSuccessDeduction(
												inventoryItemList, inventoryDB,
												tapFishDataHelper, v,
												pannelManager, inventoryItem);
									}

									@Override
									public void onFailure()
									{
									}
								});
					}
					else
					{
						boolean isRefundindDone = false;
						ActiveEventDB clientSideEvent = TapFishDataHelper.getInstance().getActiveEventDB();
						// Refunds count as finished when there is no client-side event record or
						// its refunded-items status is 4.
						if(clientSideEvent == null || clientSideEvent.getEventStatusOfRefundedItems() == 4)
						{
							isRefundindDone = true;
						}
						// After expiry with refunds pending, runs the expiry action and reloads
						// inventory before deciding whether to place the item.
						if(isEventExpired && !isRefundindDone){
							TapFishActivity.getActivity().eventExpiryAction(true);
							TapFishDataHelper.getInstance().retrieveInventoryItem();
							// Cast assumes the active event is a BubbleFishEvent; any other event
							// type would throw ClassCastException here.
							BubbleFishEvent bubbleEvent = (BubbleFishEvent) EventHandler
									.getInstance().getActiveEvent();
							if (bubbleEvent != null)
							{
								int[] bubbleFishZStoreId = bubbleEvent
										.getFreeFishSpecialItem();
								// The array holds store, category and item id in that order; a
								// tapped item matching the event's free fish is not placed, and
								// the panel just closes.
								if (bubbleFishZStoreId != null
										&& inventoryItem.storeId == bubbleFishZStoreId[0]
										&& inventoryItem.categoryId == bubbleFishZStoreId[1]
										&& inventoryItem.itemId == bubbleFishZStoreId[2])
								{
									pannelManager.hide();
									return;
								}
							}
						}
						
						// A bubble fish placed as an ordinary fish gets fresh creation times and a
						// last-fed time 86400 earlier, e.g. current time 1,000,000 gives 913,600.
						if (inventoryDB.isBubbleFish() == 1)
						{
							inventoryDB.setInventoryCreated(GameTimeUtil.getInstance()
									.getCurrentTime());
							inventoryDB.setObjectCreated(GameTimeUtil.getInstance()
									.getCurrentTime());
							// treat the fish as last fed one day ago
							inventoryDB
									.setLastFedTime(GameTimeUtil.getInstance().getCurrentTime() - 86400L);
						}
						TankManager.getInstance().addFish(virtualItem,
								inventoryDB, new VirtualItemTankListener()
								{
									@Override
									public void onSuccess()
									{
										inventoryItem.inventoryDBs
												.remove(inventoryDB);
										onSuccessDeduction(inventoryItemList,
												inventoryDB, tapFishDataHelper,
												v, pannelManager, inventoryItem);
									}

									@Override
									public void onFailure()
									{
									}
								});
					}
				}
				else
				{
					// Outside the event the same reset is applied before adding the bubble fish to
					// the tank.
					if (inventoryDB.isBubbleFish() == 1)
					{
						inventoryDB.setInventoryCreated(GameTimeUtil.getInstance()
								.getCurrentTime());
						inventoryDB.setObjectCreated(GameTimeUtil.getInstance()
								.getCurrentTime());
						// treat the fish as last fed one day ago
						inventoryDB
								.setLastFedTime(GameTimeUtil.getInstance().getCurrentTime() - 86400L);
					}
					TankManager.getInstance().addFish(virtualItem, inventoryDB,
							new VirtualItemTankListener()
							{
								@Override
								public void onSuccess()
								{

									inventoryItem.inventoryDBs
											.remove(inventoryDB);
									onSuccessDeduction(inventoryItemList,
											inventoryDB, tapFishDataHelper, v,
											pannelManager, inventoryItem);
								}

								@Override
								public void onFailure()
								{
								}
							});
				}
			}
			else if (virtualItem.getCategory().getStoreName()
					.equalsIgnoreCase("Decorations"))
			{
				// Decorations, plants and food bricks skip any limit check and use the same
				// success handling as fish.
				TankManager.getInstance().addDecoration(virtualItem,
						inventoryDB, new VirtualItemTankListener()
						{
							@Override
							public void onSuccess()
							{
								inventoryItem.inventoryDBs.remove(inventoryDB);
								onSuccessDeduction(inventoryItemList,
										inventoryDB, tapFishDataHelper, v,
										pannelManager, inventoryItem);
							}

							@Override
							public void onFailure()
							{
							}
						});
			}
			else if (virtualItem.getCategory().getStoreName()
					.equalsIgnoreCase("Plant"))
			{
				TankManager.getInstance().addPlant(virtualItem, inventoryDB,
						new VirtualItemTankListener()
						{
							@Override
							public void onSuccess()
							{
								inventoryItem.inventoryDBs.remove(inventoryDB);
								onSuccessDeduction(inventoryItemList,
										inventoryDB, tapFishDataHelper, v,
										pannelManager, inventoryItem);
							}

							@Override
							public void onFailure()
							{
							}
						});
			}
			else if (virtualItem.getCategory().getStoreName()
					.equalsIgnoreCase("Food Bricks"))
			{
				TankManager.getInstance().addFoodBrick(virtualItem,
						inventoryDB, new VirtualItemTankListener()
						{
							@Override
							public void onSuccess()
							{
								inventoryItem.inventoryDBs.remove(inventoryDB);
								onSuccessDeduction(inventoryItemList,
										inventoryDB, tapFishDataHelper, v,
										pannelManager, inventoryItem);
							}

							@Override
							public void onFailure()
							{
							}
						});
			}
		}
	}

	// Deduct 1 from Inventory items amount and remove from Inventory
	private void onSuccessDeduction(ArrayList<InventoryItem> inventoryItemList,
			InventoryDB inventoryDB, TapFishDataHelper tapFishDataHelper,
			View v, PannelManager pannelManager, InventoryItem inventoryItem)
	{
		// With a null data-helper list or item, neither the panel nor the stored record is
		// changed.
		if (TapFishDataHelper.getInstance().getList() != null
				&& inventoryItem != null)
		{
			TextView inventoryText;
			int inventoryItemCount = inventoryItem.count;

			// The tapped view's parent is the row holding both slots; inventoryIndex 1 picks the
			// first slot's count label, any other value the second.
			View inventoryRow = (View) v.getParent();
			if (inventoryItem.inventoryIndex == 1)
			{
				inventoryText = (TextView) inventoryRow
						.findViewById(R.id.InventoryItem1CountTextView);
			}
			else
			{
				inventoryText = (TextView) inventoryRow
						.findViewById(R.id.InventoryItem2CountTextView);
			}

			// Removing the last unit drops the item from both the data list and the panel list;
			// index is its position before removal.
			if (inventoryItemCount == 1)
			{
				inventoryItemList.remove(inventoryItem);
				// get current inventory index
				int index = pannelManager.inventoryItems.indexOf(inventoryItem);
				pannelManager.inventoryItems.remove(inventoryItem);
				// Equal to the new size means the removed item was the last entry, e.g. removing C
				// from [A,B,C] gives index 2 and size 2.
				if (index == pannelManager.inventoryItems.size())
				{
					// Nothing left, so both slots are hidden.
					if (pannelManager.inventoryItems.size() == 0)
					{
						pannelManager.hideInventoryItemOne();
						pannelManager.hideInventoryItemTwo();
					}
					else if (pannelManager.inventoryItems.size() == 1)
					{
						// One item left, so the panel scrolls back to show it from the start.
						pannelManager.upArrowClick(0);
					}
					else
					{
						// With two or more left, a removed item shown in slot one scrolls the view
						// up; one shown in slot two just hides that slot.
						if (inventoryItem.inventoryIndex == 1)
						{
							pannelManager.upArrowClick(2);
						}
						else
						{
							pannelManager.hideInventoryItemTwo();
						}
					}
				}
				else
				{
					// An item that was not last is replaced by scrolling the following items into
					// view.
					pannelManager.downArrowClick(0);
				}
			}
			else
			{
				// More than one unit: count drops by one and the label shows it, e.g. 3 becomes 2.
				inventoryItemCount = inventoryItemCount - 1;
				inventoryItem.count = inventoryItemCount;
				inventoryText.setText("" + inventoryItemCount);
			}
			// Runs in both cases, after the panel update, so the stored inventory loses exactly
			// this record.
			tapFishDataHelper.removeFromInventory(inventoryDB);
		}
	}
}
