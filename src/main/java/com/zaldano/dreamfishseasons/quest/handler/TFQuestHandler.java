/*
 * Holds the quest catalogue and the user's quest progress in one lazily created instance, and
 * decides which quests the quest bar shows. initialize loads quest definitions from the store
 * config into quests_, keyed by quest id string, then replaces userQuestsModelMap_ with saved
 * progress from the database. Most other methods read both maps, so it must run first. Game
 * actions reach logQuestActionOfType, which advances quests currently on screen and, for each one
 * it completes, posts a reward-claim popup to the main thread, then redraws the bar. Nearly every
 * method catches any exception, logs it, and returns false or null instead of throwing.
 */
package com.zaldano.dreamfishseasons.quest.handler;

import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGameManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.model.TFQuestActionItem;
import com.zaldano.dreamfishseasons.quest.model.TFQuestModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestReward;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.dreamfishseasons.quest.ui.QuestRewardClaimUI;
import com.zaldano.dreamfishseasons.quest.ui.QuestTaskListUI;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

public class TFQuestHandler {
	private static final String TAG = "TFQuestHandler"; 
	/**
	 * Created on the first getInstance call and reused for the rest of the process.
	 */
	private static TFQuestHandler instance;
	/**
	 * Counts quests a new user completed, incremented from the reward popup runnable; as a byte it
	 * wraps to negative after 127 increments.
	 */
	private byte questCompletedInFirstRun = 0;
	/**
	 * Set false at the start of initialize and true at its end, even when loading ended in the
	 * catch.
	 */
	boolean isInitiazlied;
	boolean isQuestEnable;
	/**
	 * Caps how many non-time-limited quests getQuestArrayForUI lists: initialize sets 1 in the
	 * folklore event case and 3 otherwise.
	 */
	private int activeQuestCount = 0;
	/**
	 * Quest ids the user has opened through onQuestButtonClick, always mapped to true.
	 */
	private HashMap<Integer, Boolean> openQuests = new HashMap<Integer, Boolean>();
	
	/**
	 * Quest definitions keyed by the decimal string of questId, as filled in initialize.
	 */
	private HashMap<String, TFQuestStoreItem> quests_ = new HashMap<String, TFQuestStoreItem>();
	/**
	 * User progress per quest under the same string keys; initialize replaces the whole map with
	 * the database copy.
	 */
	private HashMap<String, TFQuestModel> userQuestsModelMap_ = new HashMap<String, TFQuestModel>();
	/**
	 * Scratch list of quests completed during one logQuestActionOfType call; cleared at the start
	 * of each call.
	 */
	private ArrayList<TFQuestModel> completedQuests_ = new ArrayList<TFQuestModel>();
	
	private FL_MiniGameManager minigameManager;
	

	private TFQuestHandler(){
		
	}
	/**
	 * Returns null when the id has no definition.
	 */
	public TFQuestStoreItem getQuestStoreItem(String questId){
		TFQuestStoreItem storeItem = null;
		try {
			storeItem= quests_.get(questId);
		} catch (Exception e) {
			GapiLog.e("getQuestStoreItem(TFQuestHandler)", e);
			GapiLog.e(getClass().getName(), e);
		}
		return storeItem;		
	}
	
	public TFQuestModel getQuestModel(String questId){
		TFQuestModel questModel = null;
		try {
			questModel = userQuestsModelMap_.get(questId);
		} catch (Exception e) {
			GapiLog.e("getQuestModel(TFQuestHandler)", e);
		}
		return questModel;		
	}
	
	/**
	 * No locking, so callers are expected to use it from one thread.
	 */
	public static TFQuestHandler getInstance(){
		if(instance == null){
			instance = new TFQuestHandler();
		}
		return instance;
	}
	
	/**
	 * Empties both quest maps only; counters, openQuests and activeQuestCount keep their values.
	 */
	public void reset(){
		if(quests_ != null ){
			quests_.clear();
		}
		if(userQuestsModelMap_ != null){
			userQuestsModelMap_.clear();
		}
	}
	
	/**
	 * @return the activeQuestCount
	 */
	public int getActiveQuestCount() {
		return activeQuestCount;
	}
	/**
	 * Builds quests_ from the active category of store model "17", then loads saved progress; if
	 * the store model is missing or inactive, quests_ keeps its previous contents and only
	 * progress is reloaded.
	 */
	public void initialize(){
		try {
			isInitiazlied = false;
			StoreModel questStoreModel = GapiConfig.getInstance().storeModelList.get("17");
			if(questStoreModel != null){
				
				isQuestEnable = questStoreModel.isActive();
				if(isQuestEnable && questStoreModel.categoryList != null){
					StoreCategoryModel questCategoryModel = null;
					// The folklore branch applies only when the active event reports version 7 and
					// the current activity is a TapFishFolkloreActivity; otherwise category "1" is
					// used with three visible quests.
					if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null 
							&& EventHandler.getInstance().getActiveEvent().getEventVersion() == 7
							&& TapFishBaseActivity.getActivity() != null 
							&& TapFishBaseActivity.getActivity() instanceof TapFishFolkloreActivity){						
						// The category key is the event's quest category number as a string, so a
						// value of 5 looks up "5".
						questCategoryModel = questStoreModel.categoryList.get(""+((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).getQuestCategoryToRun());
						activeQuestCount = 1;
					}else{
						questCategoryModel = questStoreModel.categoryList.get("1");
						activeQuestCount = 3;
					}
					if(questCategoryModel.items != null){
						quests_.clear();
						userQuestsModelMap_.clear();
						// Items are copied into a list and sorted by their natural ordering, so
						// quests are inserted in store order.
						ArrayList<StoreItemModel> valueList = new ArrayList<StoreItemModel>((java.util.Collection) questCategoryModel.items.values());				
						Collections.sort(valueList);				
						for(int i=0,itemsCount = valueList.size();i < itemsCount;i++){
							StoreVirtualItem vi=(StoreVirtualItem)valueList.get(i);
							if(vi.isActive()){
								// For non-local items the path points at the downloaded zip when
								// it exists on disk, and is set to empty otherwise.
								if(vi != null && !vi.isLocal()){
									try {
										StoreResourceModel ext = vi.getResourceForType("default_zip");
										if(ext != null){
											// The resource id has every "$" removed, so an id
											// "$q12" gives ".../download/q12".
											final String pathofVI = "data/data/com.zaldano.dreamfishseasons/download/" + ext.getId().replace("$", "");
											File file = new File(pathofVI);
											if(file.exists()){
												vi.setPath(pathofVI);
											}else{
												vi.setPath("");
											}
										}
									} catch (ClassCastException e) {
										GapiLog.e(TAG, e);
									}
								}
								// Items that cannot be turned into a quest come back null and are
								// skipped.
								TFQuestStoreItem quest  = TFQuestStoreItem.getQuestItem(vi);
								if(quest != null){
									quests_.put(""+quest.questId(), quest);
								}
								
							}
						}
					}
				}
			}
			// Runs even when quests are disabled, so saved progress is always reloaded when
			// nothing earlier throws.
			userQuestsModelMap_ = TapFishDataHelper.getInstance().db_getUserQuestData();			
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		isInitiazlied = true;
	}	
	/**
	 * Valid only when the quest has at least one action and one reward, no action is of the
	 * invalid type, and checkIfRewardInfoValid passes; a null quest ends in the catch and yields
	 * false.
	 */
	public boolean isQuestValid(TFQuestStoreItem quest) {
		boolean isValid = false;
		try {
			if(quest.actionItems() != null && quest.actionItems().size() > 0 && quest.rewardList() != null && quest.rewardList().size() > 0){
				Set<String> keys = quest.actionItems().keySet();
				boolean isActionItemValid = true;
				for(String key : keys){
					TFQuestActionItem action = quest.actionItems().get(key);
					isActionItemValid = checkIfActionValid(action);
					if(!isActionItemValid){
						break;
					}
				}				
				if(isActionItemValid && checkIfRewardInfoValid(quest)){
					isValid = true;
				}
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		return isValid;
	}	
	/**
	 * An empty reward list passes; a null list throws inside the try and yields false.
	 */
	public boolean checkIfRewardInfoValid(TFQuestStoreItem quest) {
		boolean isValid = false;
		try {
			ArrayList<TFQuestReward> rewards = quest.rewardList();
			for(TFQuestReward reward : rewards){
				// a virtual item reward without its item makes the quest invalid
				if(reward.getRewardType() ==  TFQuestUtil.kRewardType.REWARD_VIRTUAL_ITEM && reward.getRewardItem() == null){
					return isValid;
				}
			}
			isValid = true;
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}

		return isValid;
	}
	public void logQuestActionOfTypeFromNeighbor(TFQuestUtil.kQuestActionType type, String itemName) {
		logQuestActionOfType(type, itemName, true);
	}	
	public void logQuestActionOfType(TFQuestUtil.kQuestActionType type, String itemName) {
		logQuestActionOfType(type, itemName, false);
	}
	/**
	 * The flag is read from the server's custom attributes on every call; if "isQuestEnabled" is
	 * absent, the comparison throws and the action is dropped through the catch.
	 */
	private void logQuestActionOfType(TFQuestUtil.kQuestActionType type, String itemName, boolean actionOnNeighbor) {
		try {
			boolean isQuestEnabled = (GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("isQuestEnabled")).equals("1");
			if(isQuestEnabled){
				completedQuests_.clear();
				Set<String> keys = userQuestsModelMap_.keySet();
				for(String key : keys){
					TFQuestModel questModel = userQuestsModelMap_.get(key);
					// Only active, unfinished, unexpired quests that are currently listed by
					// getQuestArrayForUI receive the action, so hidden quests never progress.
					if(questModel.questStatus == TFQuestUtil.kQuestStatus.kQuestStatusActive && !questModel.isCompleted() && !questModel.isExpired() && isQuestInUIWithId(""+questModel.questId)){
						// A true result means the model changed; completion is checked only then,
						// so a quest that was already complete is not reported twice.
						if(questModel.triggerActionsWithActionType(type, itemName, actionOnNeighbor)){
							if(questModel.isCompleted()){
								completedQuests_.add(questModel);
								TFQuestStoreItem questStoreItem = quests_.get(""+ questModel.questId);
								FlurryHandler.logFlurryEventQuestCompleted(""+questStoreItem.questId(), questStoreItem.questName());
								// While a neighbor's tank is showing, the popup is not posted,
								// though the quest is still counted as completed below.
								if(!SocialManager.getInstance().neighborShowing){
									if(questStoreItem != null){
										final TFQuestStoreItem vItem = questStoreItem;
										// Posting to the main looper lets this method be called
										// from any thread while the dialog work runs on the UI
										// thread.
										Handler handler = new Handler(Looper.getMainLooper());
										handler.post(new Runnable() {
											@Override
											public void run() {
												BreedingLabDialog.getInstance().cancelDialog();
												QuestRewardClaimUI questClaimRewardUI = new QuestRewardClaimUI();
												questClaimRewardUI.show(vItem);
												if(UserManager.getInstance().isUserNew()){
													TFQuestHandler.getInstance().incQuestCompletedInFirstRun();
													// With three visible quests, the menu button glows
													// from the third completion by a new user onward,
													// outside the folklore activity.
													if (TFQuestHandler.getInstance().getQuestCompletedInFirstRun() >= TFQuestHandler.getInstance().getActiveQuestCount() && TapFishBaseActivity.getActivity() != null && !TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
														TapFishBaseActivity.getActivity().glowMenuButton();
													}
												}
											}
										});																
									}								
								}								
							}
						}
					}
				}				
				// The bar redraw, confetti and sound run once per call, however many quests
				// completed in it.
				if(completedQuests_.size() > 0){
					redrawQuestBar();
					new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);
					if(TapFishSoundManager.getInstance().isMusicOn){
						try {
							TapFishSoundManager.getInstance().playTickSound(R.raw.starssound);							
						} catch (Exception e) {
							GapiLog.e("logQuestActionOfType(TFQuestHandler)", e);
							GapiLog.e(getClass().getName(), e);
						}
					}
				}
				// While a neighbor is showing, the completed list survives until the next call
				// clears it at its start.
				if (!SocialManager.getInstance().neighborShowing) {
					completedQuests_.clear();
				}
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}		
	}
	/**
	 * False for ids with no saved progress.
	 */
	public boolean isQuestCompletedWithStoreId(int storeId) {
		boolean isCompleted = false;
		try {
			TFQuestModel questItem = userQuestsModelMap_.get("" + storeId);
			if(questItem != null && questItem.isCompleted()){
				isCompleted = true;
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		return isCompleted;
	}		
	/**
	 * Any type other than the invalid one counts; a null action ends in the catch and yields
	 * false.
	 */
	public boolean checkIfActionValid(TFQuestActionItem action) {
		boolean isValid = false;
		try {
			if(action.getActionType() != TFQuestUtil.kQuestActionType.kQuestActionTypeInvalid){
				isValid = true;
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		return isValid;
	}
	public boolean isQuestRewardedWithStoreId(int quest_id) {
		boolean isRewarded = false;
		try {
			TFQuestModel questModel = userQuestsModelMap_.get("" + quest_id);
			if(questModel != null && questModel.isRewarded()){
				isRewarded = true;
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		return isRewarded;
	}
	/**
	 * In use means a progress model exists for the id, whatever its status.
	 */
	public boolean isQuestAlreadyInUseWithQuestId(int quest_id) {
		boolean isAlreadyInUse = false;
		try {
			TFQuestModel item = userQuestsModelMap_.get("" + quest_id);
			if(item != null){
				isAlreadyInUse = true;
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		return isAlreadyInUse;
	}
	/**
	 * Keeps active quests whose definition has not expired; any exception, such as a model whose
	 * id has no definition, returns null instead of a partial list.
	 */
	public ArrayList<String> getActiveQuestsStoreIds() {
		ArrayList<String> activeQuestStoreIds = null;
		try {
			activeQuestStoreIds = new ArrayList<String>();
			Set<String> keys = userQuestsModelMap_.keySet();
			for(String key : keys){
				TFQuestModel questModel = userQuestsModelMap_.get(key);
				TFQuestStoreItem questStoreItem = quests_.get("" + questModel.questId);
				if(questModel.questStatus == TFQuestUtil.kQuestStatus.kQuestStatusActive && !questStoreItem.isQuestExpired()){
					activeQuestStoreIds.add("" + questModel.questId);
				}
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			activeQuestStoreIds = null;
		}
		return activeQuestStoreIds;
	}
	/**
	 * Rebuilds the UI list on every call, so per-quest checks in logQuestActionOfType repeat the
	 * whole selection; a null list falls into the catch and gives false.
	 */
	public boolean isQuestInUIWithId(String questId) {
		boolean isQuestInUI = false;
		try {
			ArrayList<String> questArr = getQuestArrayForUI();
			for(String quest_id : questArr){
				if(quest_id.equals(questId)){
					isQuestInUI = true;
					break;
				}
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		return isQuestInUI;
	}
	/**
	 * Example with activeQuestCount 3: active quests A and B are taken first; the list is still
	 * short, so the first available quest C with no prerequisite or a rewarded one is added; then
	 * one time-limited quest is appended, giving up to four ids.
	 */
	public ArrayList<String> getQuestArrayForUI() {
		ArrayList<String> questArrayForUI = null;
		try {
			questArrayForUI = new ArrayList<String>();
			ArrayList<TFQuestStoreItem> questArray = getSortedActiveQuestArr();
			for(TFQuestStoreItem item : questArray){
				if(!item.isTimeLimited()){
					questArrayForUI.add("" + item.questId());
					if(questArrayForUI.size() == activeQuestCount){
						break;
					}
				}
			}
			if(questArrayForUI.size() < activeQuestCount){
				ArrayList<TFQuestStoreItem> allQuestArray = getSortedQuestArray();
				for(TFQuestStoreItem item : allQuestArray){
					if(!item.isTimeLimited()){
						boolean shouldAdd = true;
						if(item.questRequiredId() != null) {
							// A prerequisite id that is not numeric throws and makes the whole
							// result null.
							if(!TFQuestHandler.getInstance().isQuestRewardedWithStoreId(Integer.parseInt(item.questRequiredId()))){
								shouldAdd = false;
							}
						}	
						if(shouldAdd){
							questArrayForUI.add("" + item.questId());
						}
						if(questArrayForUI.size() == activeQuestCount){
							break;
						}
					}
				}
			}
			// Added after the cap, so the time-limited quest never counts toward activeQuestCount.
			final String limitedQuestId = getLimitedQuestForUI();
			if(limitedQuestId != null){
				questArrayForUI.add(limitedQuestId);
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			questArrayForUI = null;
		}
		return questArrayForUI;
	}
	/**
	 * Prefers a time-limited quest already in progress and not expired, then the first unstarted
	 * unexpired one; null when neither exists.
	 */
	public String getLimitedQuestForUI() {
		String limitedQuest  = null;
		try {
			ArrayList<String> activeQuests = getActiveQuestsStoreIds();
			for(String key : activeQuests){
				TFQuestStoreItem questStoreItem = quests_.get(key);
				if(questStoreItem.isTimeLimited()){
					if(!questStoreItem.isQuestExpired()){
						limitedQuest =  key;
						break;
					}					
				}
			}
			if(limitedQuest == null){
				ArrayList<TFQuestStoreItem> questArr = getSortedQuestArray();
				for(TFQuestStoreItem questItem : questArr){
					if(questItem.isTimeLimited()){
						if(!questItem.isQuestExpired()){
							limitedQuest = ""+questItem.questId();
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		return limitedQuest;
	}
	/**
	 * Takes every definition in sorted order and drops those above the user's level or already
	 * having a progress model.
	 */
	public ArrayList<TFQuestStoreItem> getSortedQuestArray() {
		ArrayList<TFQuestStoreItem> sortedQuestArr = null;
		try {
			sortedQuestArr = new ArrayList<TFQuestStoreItem>(quests_.values());
			Collections.sort(sortedQuestArr);
			ArrayList<TFQuestStoreItem> toDel = new ArrayList<TFQuestStoreItem>();
			// keep only quests the user's level allows that are not already in use
			for(TFQuestStoreItem item : sortedQuestArr){
				int userLevel = UserManager.getInstance().level;
				if(userLevel < item.levelRequired() || isQuestAlreadyInUseWithQuestId(item.questId())){
					toDel.add(item);
				}
			}
			// Removing after the loop avoids changing the list while iterating over it.
			sortedQuestArr.removeAll(toDel);
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			sortedQuestArr = null;
		}
		return sortedQuestArr;
	}
	
	/**
	 * Replaces any existing progress for the same quest id.
	 */
	public void addQuestModelOfQuestItem(TFQuestStoreItem questStoreItem) {
		try {
			TFQuestModel questModel = TFQuestModel.getTFQuestModel(questStoreItem);
			if(questModel != null){
				userQuestsModelMap_.put(""+questStoreItem.questId(), questModel);
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
	}
	/**
	 * An id with no progress throws inside the try and leaves everything unchanged.
	 */
	public void setQuestAsRewardedWithStoreId(int quest_id) {
		try {
			TFQuestModel questModel = userQuestsModelMap_.get(""+quest_id);
			questModel.setQuestAsRewarded();
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
	}
	public void redrawQuestBar() {
		redrawQuestBar(null);
	}
	/**
	 * The callable is handed to the activity's loadQuests; nothing happens when the flag is off or
	 * no activity is set.
	 */
	public void redrawQuestBar(Callable<Void> actionForQuestCollectBtn) {
		try {
			boolean isQuestEnabled = (GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("isQuestEnabled")).equals("1");
			if(isQuestEnabled && TapFishBaseActivity.getActivity() != null){
				TapFishBaseActivity.getActivity().loadQuests(actionForQuestCollectBtn);
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
	}
	/**
	 * Same filter as getActiveQuestsStoreIds, but returns the definitions sorted by their natural
	 * ordering.
	 */
	public ArrayList<TFQuestStoreItem> getSortedActiveQuestArr() {
		ArrayList<TFQuestStoreItem> sortedActiveQuests=null;
		try {
			sortedActiveQuests = new ArrayList<TFQuestStoreItem>();
			Set<String> keys = userQuestsModelMap_.keySet();
			TFQuestStoreItem questStoreItem;
			for(String key : keys){
				TFQuestModel questModel = userQuestsModelMap_.get(key);
				questStoreItem = quests_.get("" + questModel.questId);
				if(questModel.questStatus == TFQuestUtil.kQuestStatus.kQuestStatusActive && !questStoreItem.isQuestExpired()){
					sortedActiveQuests.add(questStoreItem);
				}
			}
			Collections.sort(sortedActiveQuests);
		} catch (Exception e) {
			GapiLog.e(TAG, e);
			sortedActiveQuests = null;
		}
		return sortedActiveQuests;
	}
	/**
	 * Completed quests open the reward claim; a quest whose prerequisite exists and is not yet
	 * rewarded shows a blocking notice; all others open the task list.
	 */
	public void onQuestButtonClick(String questId) {
		try {
			TFQuestStoreItem questItem = quests_.get(questId);
			if(questItem != null){
				openQuests.put(TapFishUtil.parseInt(questId), true);
				FlurryHandler.logFlurryEventQuestOpen(""+questItem.questId(), questItem.questName());
				if(isQuestCompletedWithStoreId(questItem.questId())){
					QuestRewardClaimUI questClaimRewardUI = new QuestRewardClaimUI();
					questClaimRewardUI.show(questItem);
				} else{
					// A null or unknown prerequisite id finds no item, so the quest opens
					// normally.
					TFQuestStoreItem reqQuestItem = quests_.get(questItem.questRequiredId());
					if(reqQuestItem != null  && !isQuestRewardedWithStoreId(reqQuestItem.questId())){
						String reqQuestText = "First Complete "+ reqQuestItem.getQuestStoreItem_().getName() + " to Unlock "+ questItem.getQuestStoreItem_().getName() + ".";
						DialogManager.getInstance().show(reqQuestText, "", "Ok", "", true, false, new DialogNotificationListener() {

							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}

							@Override
							public void onDismiss() {}

							@Override
							public void onClose() {}

							@Override
							public void onCancel() {			
							}
						});
					} else{
						QuestTaskListUI.getInstance().show(questId);
					}
				}				
			}
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
	}
	public void incQuestCompletedInFirstRun() {
		questCompletedInFirstRun++;
	}
	/**
	 * @return the questCompletedInFirstRun
	 */
	public byte getQuestCompletedInFirstRun() {
		return questCompletedInFirstRun;
	}	
	/**
	 * Returns the map itself, so changes made by callers are seen here.
	 */
	public HashMap<Integer, Boolean> getOpenQuestMap(){
		return openQuests;
	}
	
	public HashMap<String, TFQuestStoreItem> getQuests_() {
		return quests_;
	}
	/**
	 * @param minigameManager the minigameManager to set
	 */
	public void setMinigameManager(FL_MiniGameManager minigameManager) {
		// Only stored and returned by this class.
		this.minigameManager = minigameManager;
	}
	/**
	 * @return the minigameManager
	 */
	public FL_MiniGameManager getMinigameManager() {
		return minigameManager;
	}

}
