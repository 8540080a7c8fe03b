/*
 * Builds and runs a reusable dialog that lists the tasks of one quest, with per-task text,
 * progress, an action button and an icon. show() looks up the quest's store item and makes sure a
 * progress model exists for it. It then fills the header and message and attaches a fresh
 * TaskListAdapter, whose getView calls four helpers in turn for each row. Game operations are
 * disabled when show() starts and re-enabled from onDismiss or from the expired-quest notice. Row
 * icons are cached in the shared bitmaps map, which onDismiss empties. The single instance lives
 * until destroyAllObjects drops it, and the next getInstance rebuilds it from the current context.
 */
package com.zaldano.dreamfishseasons.quest.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.TapFishHelp;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventStoreItem;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.model.EventModel;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGameManager;
import com.zaldano.dreamfishseasons.inviteothers.handler.InviteOthersManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.NeighborPopup;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil.kQuestActionType;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.model.TFQuestActionItem;
import com.zaldano.dreamfishseasons.quest.model.TFQuestActionModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestModel;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.dreamfishseasons.sidepannel.PannelManager;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trophies.TrophyContainer;
import com.zaldano.dreamfishseasons.trophies.TrophyHandler;
import com.zaldano.dreamfishseasons.trophies.TrophyModel;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as its own listener for the OK and close buttons, for the back key and for dialog
 * dismissal, so every way of closing the dialog ends in onDismiss.
 */
public class QuestTaskListUI implements OnClickListener,OnKeyListener, OnDismissListener {

	/**
	 * Created lazily on the first getInstance call; destroyAllObjects resets it to null so the
	 * view tree is inflated again later.
	 */
	private static QuestTaskListUI instance = null;

	private Dialog questTaskListDialog = null;
	private LayoutInflater layoutInflater = null;
	private View view = null;

	private TextView questHeader = null;
	private TextView questMessage = null;
	private TextView questRemainingTime = null;
	private Button questTaskUIOkButton = null;
	private Button questTaskUICloseButton = null;
	private Button questTaskUIHelpButton = null;

	private ListView questTaskListView = null;

	private Gapi gapi = null;
	private TFQuestStoreItem questStoreItem_;

	/**
	 * Cache of drawables loaded by resource name through TextureManager; setIconBitmap reads it
	 * and onDismiss clears it, so it only lives while one list is open.
	 */
	private HashMap<String,Bitmap> bitmaps = null;

	/**
	 * Filled by showHelpButton from the connect response's questHelpFile attribute and stays null
	 * when that attribute or the response is absent; the help listener passes it to TapFishHelp
	 * together with helpWindowTitle.
	 */
	String helpURL = null;
	String helpWindowTitle = "Quest Help";

	/**
	 * The context returned by BaseActivity.getContext() is cast to Activity, so this constructor
	 * must run while that context is an Activity or the cast throws. All view lookups and listener
	 * wiring happen once here, and show() only changes texts, visibility and the adapter.
	 * Help-button visibility is also decided once here, so a later change to the connect response
	 * is not reflected until the singleton is rebuilt.
	 */
	private QuestTaskListUI(){

		layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.quest_tasklist, (ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.game));

		gapi = Gapi.getInstance();
		// The key and dismiss listeners are set on the Dialog itself, so the back key and every
		// cancel or dismiss path come back to this object.
		questTaskListDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
		questTaskListDialog.setContentView(view);
		questTaskListDialog.setOnKeyListener(this);
		questTaskListDialog.setOnDismissListener(this);

		questHeader = (TextView) view.findViewById(R.id.questHeader);
		questMessage = (TextView) view.findViewById(R.id.questMessage);
		questRemainingTime =  (TextView) view.findViewById(R.id.questRemainingTime);
		questTaskUIOkButton = (Button) view.findViewById(R.id.questTaskUIOkButton);
		questTaskUICloseButton = (Button) view.findViewById(R.id.questTaskUICloseButton);
		questTaskUIHelpButton = (Button) view.findViewById(R.id.questTaskUIHelpButton);

		questTaskListView = (ListView) view.findViewById(R.id.questTaskListView);

		bitmaps = new HashMap<String,Bitmap>();

		// Typeface index 0 is applied only to the message text and the OK button; the header and
		// the other buttons keep the layout's font.
		new GameUIManager().setTypeFace( questMessage, 0);
		new GameUIManager().setTypeFace( questTaskUIOkButton, 0);	

		// OK and close share onClick, which closes the dialog for both. The help button gets its
		// own listener, so pressing it opens help without closing the task list.
		questTaskUIOkButton.setOnClickListener(QuestTaskListUI.this);
		questTaskUICloseButton.setOnClickListener(QuestTaskListUI.this);
		questTaskUIHelpButton.setOnClickListener(helpButtonClickListener);	
		// Must come after questTaskUIHelpButton is looked up, since showHelpButton changes that
		// button's visibility.
		showHelpButton();
	}

	public static QuestTaskListUI getInstance(){
		if(instance == null){
			instance = new QuestTaskListUI();
		}
		return instance;
	}

	/**
	 * Order matters here. Memory is collected and game operations are disabled first, then the
	 * quest is resolved. Nothing is displayed when no store item matches questStoreId. For a
	 * time-limited quest whose remaining time is empty, an expiry notice is shown in place of the
	 * task list.
	 */
	public void show(String questStoreId){
		// call garbage collector
		TapFishUtil.callSystemGCAndFinalization();
		if(TapFishBaseActivity.getActivity() != null)
			TapFishBaseActivity.getActivity().DisableAllOperations();

		questStoreItem_ = TFQuestHandler.getInstance().getQuestStoreItem(questStoreId);
		if(questStoreItem_ != null)
		{

			// The model is keyed by the quest id turned into a String. Creating it here, when
			// missing, means the adapter's constructor finds a model and can read per-action
			// progress from it.
			if(TFQuestHandler.getInstance().getQuestModel(questStoreItem_.questId()+"") == null)
			{
				TFQuestHandler.getInstance().addQuestModelOfQuestItem(questStoreItem_);
			}
			questHeader.setText(questStoreItem_.questName());
			questMessage.setText(questStoreItem_.description());
			// A new adapter is built on each show, taking a snapshot of the quest's action items
			// at this moment; progress shown in the rows is read only when each row is bound.
			TaskListAdapter listAdapter = new TaskListAdapter(questStoreItem_);
			questTaskListView.setAdapter(listAdapter);


			// Reset to hidden first because the dialog is reused; otherwise a timer left visible
			// by an earlier time-limited quest would appear on a quest that has none.
			questRemainingTime.setVisibility(View.GONE);
			if(questStoreItem_.isTimeLimited())
			{
				questRemainingTime.setVisibility(View.VISIBLE);
				String time = questStoreItem_.timeRemaining();
				// An empty remaining-time string is taken as expired. The notice's onDismiss
				// re-enables game operations, because the task dialog, whose onDismiss would
				// normally do that, is never shown on this path.
				if(time.compareTo("") == 0)
				{
					DialogManager.getInstance().show("This Quest has Expired", "", "Ok", "", true, false, new DialogNotificationListener() {				
						@Override
						public void onOk() {	
							DialogManager.getInstance().hide();
						}

						@Override
						public void onDismiss() {
							if(TapFishBaseActivity.getActivity() != null)
								TapFishBaseActivity.getActivity().EnableAllOperations();
							TFQuestHandler.getInstance().redrawQuestBar();
						}

						@Override
						public void onClose() {

						}

						@Override
						public void onCancel() {
						}
					});

					// Returns before questTaskListDialog.show(), so for an expired quest only the
					// notice appears even though the header, message and adapter were already
					// filled in.
					return;
				}
				questRemainingTime.setText(time);
			}

			questTaskListDialog.show();
		}

	}

	/**
	 * cancel() on a Dialog also dismisses it, so this single path reaches onDismiss and its
	 * cleanup.
	 */
	private void hide(){
		if(questTaskListDialog != null){
			questTaskListDialog.cancel();
		}	
	}

	/**
	 * Runs for every close path: the back key, the buttons, the store and action redirects, and
	 * any outside cancel. It drops the cached icons and gives control back to the game screen.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		clearImageBitmapHashMap();
		if(TapFishBaseActivity.getActivity() != null)
			TapFishBaseActivity.getActivity().EnableAllOperations();


	}

	/**
	 * Consumes only the ACTION_DOWN of the back key while the dialog is showing. For a back press
	 * the DOWN event hides the dialog and returns true; the following UP event and every other key
	 * return false so default handling still applies.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(questTaskListDialog.isShowing())
			{
				hide();
				return true;
			}
		}

		return false;
	}

	/**
	 * Both buttons routed here close the dialog the same way; the id is read but not used to tell
	 * them apart.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		hide();
		switch (id) {			
		}
	}

	/**
	 * Clears the cache map and asks Gapi to cancel any thumbnail fetch in progress, so row icon
	 * downloads started by setIconBitmap are stopped once the list closes. Does nothing when the
	 * map is null.
	 */
	private void clearImageBitmapHashMap(){

		if(bitmaps != null){

			Iterator<String> itr = bitmaps.keySet().iterator();
			while(itr.hasNext()){
				itr.next();
			}	
			bitmaps.clear();
			if(gapi != null)
			{
				gapi.cancelFetchThumbnail();
			}		
		}
	}

	/**
	 * The button is only visible when helpURL is non-empty after trimming, so this normally runs
	 * with a usable URL. The null check on the TapFishHelp instance skips the call when that
	 * helper is not available.
	 */
	private View.OnClickListener helpButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Show help popup from Quest help
			TapFishHelp fishHelp = TapFishHelp.getInstance();
			if(fishHelp != null)
			{
				fishHelp.show(helpURL, helpWindowTitle);
			}
		}
	};

	/**
	 * Leaves the help button at its layout default when there is no connect response or no custom
	 * attribute map. Otherwise the trimmed questHelpFile value decides: for example "  " trims to
	 * "" and hides the button. INVISIBLE keeps the button's space in the layout.
	 */
	private void showHelpButton()
	{
		ConnectResponseModel responseModel = GapiConfig.getInstance().responseObject;
		if(responseModel == null)
		{
			return;
		}

		HashMap<String, String> customAttrHashMap = responseModel.getCustomAttributesMap();
		if(customAttrHashMap != null)
		{
			helpURL = customAttrHashMap.get("questHelpFile");
			if(helpURL != null)
			{
				helpURL = helpURL.trim();
			}
			
			if( (helpURL != null) && (helpURL.length() > 0) && (questTaskUIHelpButton != null) )
			{
				questTaskUIHelpButton.setVisibility(View.VISIBLE);
			}
			else
			{
				questTaskUIHelpButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Supplies one row per quest action, sorted. The row widget fields are not per-row state:
	 * getView reassigns them on every call, and the three helper methods write into whatever they
	 * currently hold. The helpers must therefore only be called from getView, after the lookups.
	 */
	class TaskListAdapter extends BaseAdapter {

		private TextView questItemDesc = null;
		private TextView questRemainingItemsCount = null;
		private Button questStoreButton = null;
		private Button questGenericButton = null;
		private ImageView questItemImage = null;
		private ImageView questTaskComplete = null;
		private ProgressBar questProgressBar1 = null;
		private TFQuestStoreItem qItem_;
		private TFQuestModel model;
		private ArrayList<TFQuestActionItem> actionItems_;

		public TaskListAdapter(TFQuestStoreItem item) {
			qItem_ = item;
			// May be null if no model is registered for the quest id. The helpers treat a null
			// model as no progress and no completed actions.
			model = TFQuestHandler.getInstance().getQuestModel(qItem_.questId()+"");
			actionItems_ = new ArrayList<TFQuestActionItem>(qItem_.actionItems().values());
			// Sorting relies on TFQuestActionItem's own compareTo, so row order follows that
			// ordering and not the order of the map's values.
			Collections.sort(actionItems_);
			Log.i("","");

		}



		@Override
		public int getCount() {
			return actionItems_.size();
		}

		/**
		 * Rows are not clickable items; each row's buttons carry their own listeners, so getItem
		 * and getItemId are not needed to identify an action.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The visibility reset before binding is needed because a recycled convertView can still
		 * show the tick or a button from another action. The order is text, then progress (which
		 * may turn the tick on), then buttons, then icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final TFQuestActionItem actionItem =actionItems_.get(position);   			

			if(convertView == null) {
				// Inflated without a parent, so the row's root layout parameters from the XML are
				// not applied against the ListView.
				convertView = layoutInflater.inflate(R.layout.quest_tasklist_celldetail, null);
			}
			questItemDesc = (TextView) convertView.findViewById(R.id.questItemDesc);
			questRemainingItemsCount = (TextView) convertView.findViewById(R.id.questRemainingItemsCount);
			questStoreButton = (Button) convertView.findViewById(R.id.questStoreButton);
			questGenericButton = (Button) convertView.findViewById(R.id.questGenericButton);
			questItemImage = (ImageView) convertView.findViewById(R.id.questItemImage);
			questTaskComplete = (ImageView) convertView.findViewById(R.id.questTaskComplete);
			questProgressBar1 = (ProgressBar) convertView.findViewById(R.id.questProgressBar1);
			questTaskComplete.setVisibility(View.INVISIBLE);
			questStoreButton.setVisibility(View.INVISIBLE);
			questGenericButton.setVisibility(View.INVISIBLE);

			questItemDesc.setText(getActionItemDescription(actionItem,actionItem.getActionType()));	
			setRemainingCountString(actionItem);
			setButtonState(actionItem, actionItem.getActionType());
			setIconBitmap(actionItem, actionItem.getActionType());
			return convertView;
		}

		/**
		 * Builds the task text from the action type, getActionCount() and getItemInfo(). The info
		 * is usually dash-separated ids; some types use underscores. Returns "" for types not
		 * handled and when an item lookup fails. For example, BuyVirtualItem with count 3 and a
		 * three-part info resolving to an item named Pearl gives "Buy 3 Pearl".
		 */
		private String getActionItemDescription(TFQuestActionItem actionItem, kQuestActionType type){
			String nameString = "";
			if(type == kQuestActionType.kQuestActionTypeBuyVirtualItem)
			{			
				if(actionItem.getItemInfo() != null && !actionItem.getItemInfo().equals("")){

					// A three-part info names one store item; a two-part info names a store and a
					// category, which changes the text from "Buy" to "Collect".
					String[] info = TapFishUtil.getSplitedStringwithDelimeter(actionItem.getItemInfo(), "-");	
					if (info.length == 3)
					{
						StoreVirtualItem vItem = TapFishUtil.getStoreVirtualitem(info); 					
						if(vItem != null){

							if(actionItem.getActionCount() > 1){
								nameString = "Buy "+actionItem.getActionCount()+ " "+ vItem.getName();
							}
							else{
								nameString = "Buy " + vItem.getName();
							}
						}
					}
					else if (info.length == 2)
					{
						Gapi gapiConfig = Gapi.getInstance();
						// The store id here uses Short.parseShort, which throws
						// NumberFormatException on non-numeric text, while the category id goes
						// through TapFishUtil.parseShort.
						short storeValue = Short.parseShort(info[0]);
						StoreModel store = gapiConfig.getStoreModel(storeValue);

						// With count 1 the text names the whole category ("Collect anything from
						// ..."); with a higher count, for example 4, it becomes "Collect 4
						// <category>".
						StoreCategoryModel catModel = store.getStoreCatogoryModel(TapFishUtil.parseShort(info[1]));
						if(catModel != null)
						{
							if(actionItem.getActionCount() > 1){
								nameString = "Collect "+actionItem.getActionCount()+ " "+ catModel.getName();
							}
							else{
								nameString = "Collect anything from "+ catModel.getName();
							}
						}
					}
					
				}
				else
				{
					// With no item info the task means any purchase. Count 5 gives "Buy any 5
					// items from store" and count 1 gives "Buy any item from store".
					if(actionItem.getActionCount() > 1){
						nameString = "Buy any "+actionItem.getActionCount()+" items from store";
					}
					else{
						nameString = "Buy any item from store";
					}	

				}
			}
			else if(type == kQuestActionType.kQuestActionBuyFoodBrick )
			{
				// Unlike BuyVirtualItem there is no part-count check here; every split result goes
				// to getStoreVirtualitem, and the text stays "" when that returns null.
				if(actionItem.getItemInfo() != null && !actionItem.getItemInfo().equals("")){

					String[] info = TapFishUtil.getSplitedStringwithDelimeter(actionItem.getItemInfo(), "-");		
					StoreVirtualItem vItem = TapFishUtil.getStoreVirtualitem(info); 					
					if(vItem != null){

						if(actionItem.getActionCount() > 1){
							nameString = "Buy "+actionItem.getActionCount()+ " "+ vItem.getName();
						}
						else{
							nameString = "Buy " + vItem.getName();
						}
					}
				}
				else
				{
					if(actionItem.getActionCount() > 1){
						nameString = "Buy any "+actionItem.getActionCount()+ " bricks from store";
					}
					else{
						nameString = "Buy any food brick from store";
					}	

				}

			}
			else if(type == kQuestActionType.kQuestActionTypeVisitNeighbor){
				if(actionItem.getActionCount() > 1){
					nameString = "Visit "+actionItem.getActionCount()+" Neighbours";
				}
				else{
					nameString = "Visit Neighbour";
				}
			}
			else if(type == kQuestActionType.kQuestActionTypeSellVirtualItem){
				// The split runs before the null check on info, and the specific text is used only
				// when both the info and the resolved item exist. Otherwise it falls back to "Sell
				// ... Adult fish".
				String info = actionItem.getItemInfo();
				String[] infoArray = TapFishUtil.getSplitedStringwithDelimeter(info, "-");
				StoreVirtualItem vItem = TapFishUtil.getStoreVirtualitem(infoArray);				
				if(info != null && vItem != null){
					if(actionItem.getActionCount() > 1){
						// Count 2 for an item named Goldie gives "Sell 2 Adult Goldie"; count 1
						// spells out "Sell 1 Adult".
						nameString = "Sell "+actionItem.getActionCount()+ " Adult "+ vItem.getName();
					}
					else{
						nameString = "Sell 1 Adult "+ vItem.getName();
					}
				}
				else{

					if(actionItem.getActionCount() > 1){
						nameString = "Sell "+actionItem.getActionCount()+ " Adult fish";
					}
					else{
						nameString = "Sell Adult fish";
					}
				}
			}
			else if(type == kQuestActionType.kQuestActionTypeLoveFish){
				if(actionItem.getActionCount() > 1){
					nameString = "Love fish "+actionItem.getActionCount()+ " times";
				}
				else{
					nameString = "Love fish";
				}

			}

			else if(type == kQuestActionType.kQuestActionTypeLevelUp){
				if(actionItem.getActionCount() > 1){
					nameString = "Level up "+actionItem.getActionCount()+ " times";
				}
				else{
					nameString = "Level up";
				}
			}
			else if(type == kQuestActionType.kQuestActionTypeSendGift){
				if(actionItem.getActionCount() > 1){
					nameString = "Send "+ actionItem.getActionCount() + " gifts";
				}
				else{
					nameString = "Send gift";
				}
			}
			else if(type == kQuestActionType.kQuestActionTypeTankBuy){
				if(actionItem.getActionCount() > 1){
					nameString = "Buy "+ actionItem.getActionCount() + " new tanks";
				}
				else{
					nameString = "Buy new tank";
				}
			}
			else if(type == kQuestActionType.kQuestActionTypeCleanTank){
				if(actionItem.getActionCount() > 1){
					nameString = "Clean tank "+ actionItem.getActionCount() + " times";
				}
				else{
					nameString = "Clean tank";
				}
			}
			else if(type == kQuestActionType.kQuestActionTypeFeedFish){
				// Three parts give a specific fish, from store, category and item ids. Two parts
				// give a category looked up in a fixed store, and only the second part is used.
				// Anything else gives a generic feeding text.
				String actInfo = actionItem.getItemInfo();
				String[] fishInfo = TapFishUtil.getSplitedStringwithDelimeter(actInfo, "-");				
				if(fishInfo != null && fishInfo.length == 3){
					StoreVirtualItem fishDetails = TapFishUtil.getVirtualItem(TapFishUtil.parseShort(fishInfo[0]), TapFishUtil.parseShort(fishInfo[1]), TapFishUtil.parseShort(fishInfo[2]));
					if(actionItem.getActionCount() > 1){
						nameString = "Feed "+fishDetails.getName()+ " " + actionItem.getActionCount()+" times";
					}
					else{
						nameString = "Feed " +fishDetails.getName();
					}
				}
				else if(fishInfo != null && fishInfo.length == 2){

					Gapi gapiConfig = Gapi.getInstance();
					StoreModel store = gapiConfig.getStoreModel((short) 5);

					StoreCategoryModel catModel = store.getStoreCatogoryModel(TapFishUtil.parseShort(fishInfo[1]));

					if(actionItem.getActionCount() > 1){
						// Count 3 with a category named Tropical gives "Feed any hungry Tropical
						// for 3 times".
						nameString = "Feed any hungry "+catModel.getName()+ " for " + actionItem.getActionCount()+" times";
					}
					else{
						nameString = "Feed any hungry "+catModel.getName();
					}				
				}

				else{

					if(actionItem.getActionCount() > 1){
						// Without item info and with count above 1 the text is just "Feed"
						// followed by the count, for example "Feed 4".
						nameString = "Feed "+actionItem.getActionCount();
					}
					else{
						nameString = "Feed hungry fish";
					}
				}
			}
			else if(type == kQuestActionType.kQuestActionTypeCompleteTrophy){

				// The generic trophy text is set first and replaced only if the item info names a
				// trophy that TrophyHandler can find, in which case the count is not shown.
				if(actionItem.getActionCount() > 1){
					nameString = "Complete "+ actionItem.getActionCount() + " trophies";
				}
				else{
					nameString = "Complete trophy";
				}

				if(actionItem.getItemInfo() != null && !actionItem.getItemInfo().equals("")){
					TrophyModel model = TrophyHandler.getInstance().getTrophy(actionItem.getItemInfo());
					if(model != null)
						nameString = "Complete "+model.getName()+" trophy";
				}

			}

			else if(type == kQuestActionType.kQuestActionTypeFishSpeedup)
			{
				if(actionItem.getActionCount() > 1){
					nameString = "Speedup " + actionItem.getActionCount()+" fish growth";
				}
				else{
					nameString = "Speedup fish growth";
				}

			}
			else if(type == kQuestActionType.kQuestActionTypeBreedSpeedup)
			{
				if(actionItem.getActionCount() > 1){
					nameString = "Speedup breeding "+ actionItem.getActionCount()+" times";
				}
				else{
					nameString = "Speedup breeding";
				}

			}
			else if(type == kQuestActionType.kQuestActionTypeDailyLogin)
			{
				if(actionItem.getActionCount() > 1){
					nameString = "Play " + actionItem.getActionCount()+" days consecutively";
				}
				else{
					nameString = "Play consecutively";
				}
			}
			else if(type == kQuestActionType.kQuestActionTypeCoinsCollected)
			{
				if(actionItem.getActionCount() > 1){
					nameString = "Collect " + actionItem.getActionCount()+" coins";
				}
				else{
					nameString = "Collect coins";
				}
			}

			else if(type == kQuestActionType.kQuestActionTypeBreedFish){
				if(actionItem.getActionCount() > 1){
					nameString = "Breed " + actionItem.getActionCount()+" fish in breeding lab"; 
				}else{
					nameString = "Breed fish in breeding lab";
				}

				String info = actionItem.getItemInfo();
				if(info != null && !info.equals(""))
				{
					String[] infoData = TapFishUtil.getSplitedStringwithDelimeter(info,"_");
					if(infoData != null && infoData.length == 2)
					{
						String[] fish1Data = TapFishUtil.getSplitedStringwithDelimeter(infoData[0], "-");
						String[] fish2Data = TapFishUtil.getSplitedStringwithDelimeter(infoData[1], "-");

						if(fish1Data != null && fish2Data != null && fish1Data.length == 2 && fish2Data.length == 2)
						{
							StoreVirtualItem parent1 = TapFishUtil.getVirtualItem((short) 5, TapFishUtil.parseShort(fish1Data[0]), TapFishUtil.parseShort(fish1Data[1]));
							StoreVirtualItem parent2 = TapFishUtil.getVirtualItem((short) 5, TapFishUtil.parseShort(fish2Data[0]), TapFishUtil.parseShort(fish2Data[1]));

							nameString = "Breed " + parent1.getName()+ " and " + parent2.getName()+ " in breeding lab"; 
						}
					}
				}		
			}

			else if(type == kQuestActionType.kQuestActionBreedXFishNTimes){

				// Needs a three-part info; the first part is not used, and parts two and three are
				// looked up within a fixed store. Count 1 gives "Breed X 1 time" and count 2 gives
				// "Breed X 2 times". With no info the text stays "".
				String actionInfo = actionItem.getItemInfo();
				if(actionInfo != null && !actionInfo.equals("")){

					String[] fishData = TapFishUtil.getSplitedStringwithDelimeter(actionInfo, "-");

					if(fishData!= null && fishData.length == 3)
					{
						StoreVirtualItem parent = TapFishUtil.getVirtualItem((short) 5, TapFishUtil.parseShort(fishData[1]), TapFishUtil.parseShort(fishData[2]));
						nameString = "Breed "+ parent.getName() + " " + actionItem.getActionCount()+" time";  
						if(actionItem.getActionCount() > 1)				
							nameString +="s";
					}
				}	

			}
			else if(type == kQuestActionType.kQuestActionFindSpecificTrainableFishXTimes){
				String actionInfo = actionItem.getItemInfo();
				if(actionInfo != null && !actionInfo.equals("")){

					String[] fishData = TapFishUtil.getSplitedStringwithDelimeter(actionInfo, "-");
					if(fishData!= null && fishData.length == 3)
					{
						// Only the third part is used, through getBreededVirtualItem, and it is
						// parsed with Short.parseShort.
						StoreVirtualItem parent = TapFishUtil.getBreededVirtualItem(Short.parseShort(fishData[2]));
						nameString = "Find "+ parent.getName() + " " + actionItem.getActionCount()+" time";  
						if(actionItem.getActionCount() > 1)				
							nameString +="s";
					}
				}	
			}

			else if(type == kQuestActionType.kQuestActionGrowFish)
			{
				// The count is printed without changing the wording, so count 1 reads "Grow 1
				// number of X to adult". Without info the target is any fish.
				String actionInfo = actionItem.getItemInfo();
				if(actionInfo != null && !actionInfo.equals(""))
				{
					String[] fishData = TapFishUtil.getSplitedStringwithDelimeter(actionInfo, "-");

					if(fishData!= null && fishData.length == 3)
					{
						StoreVirtualItem parent = TapFishUtil.getVirtualItem((short) 5, TapFishUtil.parseShort(fishData[1]), TapFishUtil.parseShort(fishData[2]));
						nameString = "Grow " + actionItem.getActionCount() + " number of " + parent.getName() + " to adult";
					}
				}
				else
					nameString = "Grow " + actionItem.getActionCount() + " number of any fish to adult";
			}

			else if(type == kQuestActionType.kQuestActionCompleteFestivalGoal)
			{
				// The info is "eventNumber-goal". The event number picks which handler supplies
				// the name: 1 uses EventManager, 2 the breeding handler, 3 the training handler,
				// and 4 and 5 the active event from the gapi EventHandler. An unknown number or a
				// missing name falls back to "current event". For example, "2-3" with count 2
				// gives "Complete goal 3 of <name> 2 times".
				String actionInfo = actionItem.getItemInfo();
				if(actionInfo != null && !actionInfo.equals("")){

					String[] fishData = TapFishUtil.getSplitedStringwithDelimeter(actionInfo, "-");

					if(fishData!= null && fishData.length == 2)
					{
						// Integer.parseInt throws NumberFormatException if the first part is not
						// numeric.
						int eventNumber = Integer.parseInt(fishData[0]);

						String eventName = "";
						switch(eventNumber)
						{
						case 1:
							EventManager eventManager = EventManager.getInstance();
							if(eventManager != null)
							{
								EventModel eventModel = eventManager.getEventData();
								if(eventModel != null)
								{
									eventName = eventModel.getEventName();
								}
							}

							break;
						case 2:
							//Come from breeding event
							TFBreedingEventHandler eventHandler = TFBreedingEventHandler.getInstance();
							if(eventHandler != null)
							{

								TFBreedingEventStoreItem eventModel = eventHandler.getCurrentEventItem();
								if(eventModel != null)
								{
									eventName = eventModel.getEventName();
								}
							}
							break;
						case 3:
							//Come from traning event
							TFTrainingEventHandler trainEventHandler = TFTrainingEventHandler.getInstance();
							if(trainEventHandler != null)
							{

								eventName =  trainEventHandler.getEventName();

							}

							break;
						case 4:
							//Come from dive event
							EventHandler deepDiveEventHandler = EventHandler.getInstance();
							if(deepDiveEventHandler != null)
							{
								Event activeEvent = deepDiveEventHandler.getActiveEvent();
								if(activeEvent != null)
								{
									IStoreItemModel eventModel = activeEvent.getEventVirtualItem();
									if(eventModel != null)
									{
										eventName = eventModel.getName();
									}
								}

							}
							break;

						case 5:
							EventHandler bubbleEventHandler = EventHandler.getInstance();
							if(bubbleEventHandler != null)
							{
								Event activeEvent = bubbleEventHandler.getActiveEvent();
								if(activeEvent != null)
								{
									IStoreItemModel eventModel = activeEvent.getEventVirtualItem();
									if(eventModel != null)
									{
										eventName = eventModel.getName();
									}
								}
							}
							break;
						}

						if("".equals(eventName))
						{
							nameString = "Complete goal " + fishData[1] + " of current event";
						}
						else
						{
							nameString = "Complete goal " + fishData[1] + " of " + eventName;
						}
						if(actionItem.getActionCount() > 1)				
							nameString +=" "+ actionItem.getActionCount()+" times";
					}
				}
				else
				{
					nameString = "Complete festival goal";
				}

			}

			//Folklore start
			else if(type==kQuestActionType.kQuestActionTapItem||type==kQuestActionType.kQuestActionTapFish
					||type==kQuestActionType.kQuestActionTypeFindSpecificFishXTimes){

				String actionInfo = actionItem.getItemInfo();
				if(actionInfo != null && !actionInfo.equals("")){
					String[] fishData = TapFishUtil.getSplitedStringwithDelimeter(actionInfo, "-");
					if(fishData!= null && fishData.length == 3)
					{
						StoreVirtualItem parent = TapFishUtil.getVirtualItem(TapFishUtil.parseShort(fishData[0]), TapFishUtil.parseShort(fishData[1]), TapFishUtil.parseShort(fishData[2]));
						nameString = "Find "+ parent.getName() + " in aquarium";  
					}
				}
			}
			else if(type==kQuestActionType.kQuestActionDoubleTap){

				String actionInfo = actionItem.getItemInfo();
				if(actionInfo != null && !actionInfo.equals("")){
					String[] fishData = TapFishUtil.getSplitedStringwithDelimeter(actionInfo, "-");
					if(fishData!= null && fishData.length == 3)
					{
						StoreVirtualItem parent = TapFishUtil.getVirtualItem(TapFishUtil.parseShort(fishData[0]), TapFishUtil.parseShort(fishData[1]), TapFishUtil.parseShort(fishData[2]));
						nameString = "Double tap "+ parent.getName() + " " + actionItem.getActionCount()+" time";  
						if(actionItem.getActionCount() > 1)				
							nameString +="s";
					}
				}
			}
			else if(type==kQuestActionType.kQuestPlayMiniGame){
				// Here the item info is underscore-separated and is resolved inside
				// TapFishUtil.getStoreVirtualItem, whose result is used directly for the name.
				StoreVirtualItem miniGame = TapFishUtil.getStoreVirtualItem(actionItem.getItemInfo(), "_");
				nameString = "Win "+ miniGame.getName();
			}
			else if(type==kQuestActionType.kQuestIdentifyDress){
				// The text is fixed apart from the count and does not read the item info.
				nameString ="Tap "+actionItem.getActionCount() +" dress pieces to complete Cinderella's dress";
			}
			//Folklore end
			else if(type == kQuestActionType.kQuestBreedResult){
				// Resolves the target fish from a three-part info; without one the text stays "".
				String actionItemFishInfo = actionItem.getItemInfo();
				if(actionItemFishInfo != null && !actionItemFishInfo.equals("")){

					String[] fishData = TapFishUtil.getSplitedStringwithDelimeter(actionItemFishInfo, "-");

					if(fishData!= null && fishData.length == 3)
					{
						StoreVirtualItem parent = TapFishUtil.getVirtualItem(TapFishUtil.parseShort(fishData[0]), TapFishUtil.parseShort(fishData[1]), TapFishUtil.parseShort(fishData[2]));
						nameString = "Breed above fish to get "+ parent.getName(); 
					}
				}

			}
			//Mystery Lab Start
			else if(type == kQuestActionType.kQuestActionBreedFishMysteryLab){
				if(actionItem.getActionCount() > 1){
					nameString = "Breed " + actionItem.getActionCount()+" fish in mystery lab"; 
				}else{
					nameString = "Breed fish in mystery lab";
				}

				String info = actionItem.getItemInfo();
				if(info != null && !info.equals(""))
				{
					String[] infoData = TapFishUtil.getSplitedStringwithDelimeter(info,"_");
					if(infoData != null && infoData.length == 2)
					{
						String[] fish1Data = TapFishUtil.getSplitedStringwithDelimeter(infoData[0], "-");
						String[] fish2Data = TapFishUtil.getSplitedStringwithDelimeter(infoData[1], "-");

						if(fish1Data != null && fish2Data != null && fish1Data.length == 2 && fish2Data.length == 2)
						{
							StoreVirtualItem parent1 = TapFishUtil.getVirtualItem((short) 5, TapFishUtil.parseShort(fish1Data[0]), TapFishUtil.parseShort(fish1Data[1]));
							StoreVirtualItem parent2 = TapFishUtil.getVirtualItem((short) 5, TapFishUtil.parseShort(fish2Data[0]), TapFishUtil.parseShort(fish2Data[1]));

							nameString = "Breed " + parent1.getName()+ " and " + parent2.getName()+ " in mystery lab"; 
						}
					}
				}	
			}//Mystery Lab end
			//Quest Invite Start
			else if(type == kQuestActionType.kQuestActionInviteXUsers)
			{
				// The plural suffix depends on the count: 1 gives "Get 1 user to accept your
				// invite" and 3 gives "Get 3 users to accept your invite".
				int x = actionItem.getActionCount();
				String s = x > 1 ? "s" : "";


				nameString = "Get " + x +" user" + s + " to accept your invite";
			}
			else if(type == kQuestActionType.kQuestActionAcceptXInvites)
			{

				int actionCount = actionItem.getActionCount();
				String s = actionCount > 1 ? "s" : "";

				nameString = "Accept " + actionCount + " invite" + s;
			}
			//Quest Invite End

			else if(type == kQuestActionType.kQuestActionIncreaseHappiness)
			{
				// The item info is inserted unchanged as the happiness target, so an info of "80"
				// reads "Increase happiness of tank to 80 %.".
				String infoString = actionItem.getItemInfo();
				nameString = "Increase happiness of tank to " + infoString + " %.";
			}

			else if(type == kQuestActionType.kQuestActionMoveDecoration)
			{
				// The info is split before it is null-checked, and the specific text is used only
				// when both the info and the resolved item exist; otherwise any decoration counts.
				String information = actionItem.getItemInfo();
				String[] informationArray = TapFishUtil.getSplitedStringwithDelimeter(information, "-");

				StoreVirtualItem virItem1 = TapFishUtil.getStoreVirtualitem(informationArray);
				if(information != null && virItem1 != null)
				{
					if(actionItem.getActionCount() > 1)
					{
						nameString = "Move " + virItem1.getName()+ " anywhere within tank " + actionItem.getActionCount() + " times."; 
					}
					else
					{
						nameString = "Move " + virItem1.getName()+ " anywhere within tank."; 
					}
				}
				else 
				{
					if(actionItem.getActionCount() > 1)
					{
						nameString = "Move any decoration item " + actionItem.getActionCount() + " times anywhere within tank."; 
					}
					else
					{
						nameString = "Move any item anywhere within tank."; 
					}

				}	

			}

			else if(type == kQuestActionType.kQuestActionEvolveFish)
			{
				// The else-if condition is the exact opposite of the first one, so every null or
				// empty info reaches the "any bubble fish" text. A non-empty info that is not
				// three parts leaves "".
				String actionInfo = actionItem.getItemInfo();
				if(actionInfo != null && !actionInfo.equals(""))
				{
					String[] fishData = TapFishUtil.getSplitedStringwithDelimeter(actionInfo, "-");

					if(fishData!= null && fishData.length == 3)
					{
						StoreVirtualItem parent = TapFishUtil.getVirtualItem(TapFishUtil.parseShort(fishData[0]), TapFishUtil.parseShort(fishData[1]), TapFishUtil.parseShort(fishData[2]));
						nameString = "Evolve bubble fish to get " + parent.getName() + " " +actionItem.getActionCount()+" time";  
						if(actionItem.getActionCount() > 1) { nameString +="s"; }
					}
				}
				else if(actionInfo == null || actionInfo.equals(""))
				{
					nameString = "Fully evolve any bubble fish " + actionItem.getActionCount()+" time";  
					if(actionItem.getActionCount() > 1) { nameString +="s"; }
				}
			}
			else if(type == kQuestActionType.kQuestBuyFishOrMysteryEgg)
			{
				// Text is produced only when the info resolves to a store item; otherwise the row
				// text is "".
				String infoSring = actionItem.getItemInfo();
				String[] infoArr = TapFishUtil.getSplitedStringwithDelimeter(infoSring, "-");
				StoreVirtualItem virItem = TapFishUtil.getStoreVirtualitem(infoArr);
				if(infoSring != null && virItem != null)
				{
					nameString = "Buy/Acquire " + actionItem.getActionCount() +" " + virItem.getName() + " from store OR Mystery egg";
				}
			}


			return nameString;
		}

		/**
		 * Shows progress as "done/required", where done is the count in the model's action entry
		 * for this action id, or 0 when the model or entry is missing. For example, 2 of 5 shows
		 * "2/5". When done equals the required count exactly, the text is hidden and the tick
		 * shown. A required count of 0 or less hides the text.
		 */
		private void setRemainingCountString(TFQuestActionItem actionItem){

			if(actionItem.getActionCount() > 0){

				int x = 0;

				if(model != null){
					TFQuestActionModel actionModel = model.actions.get(actionItem.getActionId());
					if(actionModel != null)
					{
						x = actionModel.getCount();
					}
				}
				questRemainingItemsCount.setVisibility(View.VISIBLE);
				questRemainingItemsCount.setText(x+"/"+actionItem.getActionCount());
				if(x==actionItem.getActionCount()){
					questRemainingItemsCount.setVisibility(View.INVISIBLE);
					questTaskComplete.setVisibility(View.VISIBLE);
				}
			}
			else{

				questRemainingItemsCount.setText("");
				questRemainingItemsCount.setVisibility(View.INVISIBLE);
			}

		}

		/**
		 * Store-type actions use the store button labelled "Go to store"; every other type uses
		 * the generic button, with a label and target chosen by type. A completed action hides its
		 * button and returns before any listener is attached. Each listener object has its own
		 * isClicked flag, so repeat taps on it are ignored; a new listener is made each time the
		 * row is bound.
		 */
		private void setButtonState(final TFQuestActionItem actionItem, final kQuestActionType type){

			if(type == kQuestActionType.kQuestActionTypeBuyVirtualItem  ||type == kQuestActionType.kQuestActionBuyFoodBrick || type == kQuestActionType.kQuestBuyFishOrMysteryEgg){

				questStoreButton.setVisibility(View.VISIBLE);

				if(model != null){
					TFQuestActionModel actionModel = model.actions.get(actionItem.getActionId());
					if(actionModel != null){
						if(actionModel.isActionDone()){
							questStoreButton.setText("Completed");
							questStoreButton.setEnabled(false);
							questStoreButton.setVisibility(View.INVISIBLE);
							return;
						}
					}
				}

				questStoreButton.setEnabled(true);
				questStoreButton.setText("Go to store");
				questStoreButton.setOnClickListener(new  OnClickListener(){

					private boolean isClicked = false ;

					@Override
					public void onClick(View v) {
						if (!isClicked) {
							isClicked = true ;							

							String info = actionItem.getItemInfo();

							if(info != null && !info.equals("")){
								String[] infoComps = TapFishUtil.getSplitedStringwithDelimeter(info, "-");
								if(infoComps != null && infoComps.length == 3){
									StoreVirtualItem item = TapFishUtil.getStoreVirtualitem(infoComps);
									// The level gate only applies to three-part infos whose
									// category has a non-empty, non-"0" _unlock_category_level
									// attribute. For example, an attribute of "12" with the user
									// at level 9 shows "Please reach level 12 to continue." and
									// returns without opening the store or closing the task list.
									String unlockLevelValue = (item != null) ? item.getCategory().getAttribute("_unlock_category_level") : null;
									if(unlockLevelValue != null && !unlockLevelValue.equals("") && !unlockLevelValue.equals("0")){

										// Integer.parseInt throws NumberFormatException if the
										// category attribute is not numeric.
										int unlockLevel = Integer.parseInt(unlockLevelValue);
										if(unlockLevel > UserManager.getInstance().getUserLevel()){
											DialogManager.getInstance().show("Please reach level "+unlockLevel+" to continue.", "Your level is not high enough!", "Ok", "", true, false, new DialogNotification(){
												@Override
												public void onOk() {
													DialogManager.getInstance().hide();
												}
												@Override
												public void onDismiss() {}
											});
											return;

										}
									}
								}

							}

							// Each redirect below opens part of the store through
							// TapFishBaseActivity's store manager and then closes this dialog. The
							// null checks on the activity only skip opening the store; hide()
							// still runs.
							if(info != null && !info.equals(""))
							{
								String[] infoComps = TapFishUtil.getSplitedStringwithDelimeter(info, "-");
								//ID = Category = Item				
								if(infoComps != null && infoComps.length == 3){

									StoreVirtualItem item = TapFishUtil.getStoreVirtualitem(infoComps);

									if(item != null)
									{
										int position;
										// The item's store name, compared ignoring case, picks the
										// store tab id. Backgrounds come from BackgroundManager
										// and the others from StoreController. An unmatched name
										// opens the store front instead of a specific item.
										if (item.getStoreName().equalsIgnoreCase("Fish Eggs"))
											position = StoreController.getInstance().fishEggId;
										else if (item.getStoreName().equalsIgnoreCase("Decorations"))
											position = StoreController.getInstance().decorationId;
										else if (item.getStoreName().equalsIgnoreCase("Plant"))
											position = StoreController.getInstance().plantId;
										else if (item.getStoreName().equalsIgnoreCase("Backgrounds"))
											position = new BackgroundManager().getBackgroundId();
										else if (item.getStoreName().equalsIgnoreCase("Food Bricks"))
											position = StoreController.getInstance().foodBrickId;
										else if (item.getStoreName().equalsIgnoreCase("SpecialItem"))
											position = StoreController.getInstance().specialItemsId;
										else
										{
											if(TapFishBaseActivity.getActivity() != null)
												TapFishBaseActivity.getActivity().getStoreManager().show();
											hide();
											return;
										}
										if(TapFishBaseActivity.getActivity() != null)
											TapFishBaseActivity.getActivity().getStoreManager().showItem(position , item.getCategorVisibleId(), item.getVirtualItemId(), true, false);
										hide();
									}
									else
									{
										if(TapFishBaseActivity.getActivity() != null)
											TapFishBaseActivity.getActivity().getStoreManager().show();
										hide();
									}

								}

								else if(infoComps != null && infoComps.length == 2){
									// A two-part info names a store id and a category. It opens
									// that category with item 1 and both flags false.
									// "SpecialItem" is not matched in this list, so such a store
									// falls back to the store front.
									Gapi gapiConfig = Gapi.getInstance();
									StoreModel item = gapiConfig.getStoreModel(Short.parseShort(infoComps[0]));
									if(item != null)	
									{
										int position;
										if (item.getName().equalsIgnoreCase("Fish Eggs"))
											position = StoreController.getInstance().fishEggId;
										else if (item.getName().equalsIgnoreCase("Decorations"))
											position = StoreController.getInstance().decorationId;
										else if (item.getName().equalsIgnoreCase("Plant"))
											position = StoreController.getInstance().plantId;
										else if (item.getName().equalsIgnoreCase("Backgrounds"))
											position = new BackgroundManager().getBackgroundId();
										else if (item.getName().equalsIgnoreCase("Food Bricks"))
											position = StoreController.getInstance().foodBrickId;
										else
										{
											if(TapFishBaseActivity.getActivity() != null)
												TapFishBaseActivity.getActivity().getStoreManager().show();
											hide();
											return;
										}

										if(TapFishBaseActivity.getActivity() != null)
											TapFishBaseActivity.getActivity().getStoreManager().showItem(position , Short.parseShort(infoComps[1]), 1, false, false);
										hide();
									}
									else
									{
										if(TapFishBaseActivity.getActivity() != null)
											TapFishBaseActivity.getActivity().getStoreManager().show();
										hide();
									}

								}

								else{	

									if(TapFishBaseActivity.getActivity() != null)
										TapFishBaseActivity.getActivity().getStoreManager().show();
									hide();
								}
							}
							else if( type == kQuestActionType.kQuestActionBuyFoodBrick)
							{
								int position = StoreController.getInstance().foodBrickId;
								if(TapFishBaseActivity.getActivity() != null) {
									TapFishBaseActivity.getActivity().getStoreManager().showStoreItem(position);
								}
								hide();

							}
							else{
								// redirect to my store directly
								if(TapFishBaseActivity.getActivity() != null)
									TapFishBaseActivity.getActivity().getStoreManager().show();
								hide();
							}
						}
					}
				});

			}
			else{						
				// Both buttons start hidden, and the description width is set to 250 pixels so the
				// text can use the space a store button would take.
				questStoreButton.setVisibility(View.INVISIBLE);
				questGenericButton.setVisibility(View.INVISIBLE);
				questItemDesc.setWidth(250);

				if(model != null){
					TFQuestActionModel actionModel = model.actions.get(actionItem.getActionId());
					if(actionModel != null && actionModel.isActionDone()){
						questGenericButton.setText("Completed");
						questGenericButton.setEnabled(false);
						questGenericButton.setVisibility(View.INVISIBLE);

						return;
					}
				}

				questGenericButton.setEnabled(true);
				// Only the types listed below make the generic button visible and set its label.
				// Other types, for example LevelUp or SellVirtualItem, keep it invisible but still
				// get the click listener attached after the chain.
				if(type == kQuestActionType.kQuestActionTypeBreedFish || type == kQuestActionType.kQuestBreedResult){

					questGenericButton.setVisibility(View.VISIBLE);
					questGenericButton.setText("Breed");

				}
				else if(type == kQuestActionType.kQuestActionBreedFishMysteryLab ){

					questGenericButton.setVisibility(View.VISIBLE);
					questGenericButton.setText("Breed");

				} 
				else if(type == kQuestActionType.kQuestActionTypeVisitNeighbor){

					questGenericButton.setVisibility(View.VISIBLE);
					questGenericButton.setText("Visit neighbour");					
				}
				else if(type == kQuestActionType.kQuestActionTypeSellVirtualItem){

					questStoreButton.setVisibility(View.INVISIBLE);					
				}
				else if(type == kQuestActionType.kQuestActionTypeCompleteTrophy){
					questGenericButton.setVisibility(View.VISIBLE);
					questGenericButton.setText("Go to trophy");

				}
				else if(type == kQuestActionType.kQuestActionTypeTankBuy){
					questGenericButton.setVisibility(View.VISIBLE);
					questGenericButton.setText("Add new tank");
				}
				else if(type == kQuestActionType.kQuestActionTypeBreedSpeedup){
					questGenericButton.setVisibility(View.VISIBLE);
					questGenericButton.setText("Breed SpeedUp");
				}
				else if(type == kQuestActionType.kQuestActionBreedXFishNTimes)
				{
					questGenericButton.setVisibility(View.VISIBLE);
					questGenericButton.setText("Breed");

				}
				else if( type == kQuestActionType.kQuestActionInviteXUsers)
				{
					questGenericButton.setVisibility(View.VISIBLE);
					questGenericButton.setText("Go to Invite"); 
				}

				else if( type == kQuestActionType.kQuestActionAcceptXInvites)
				{
					questGenericButton.setVisibility(View.VISIBLE);
					questGenericButton.setText("Go to Accept"); 
				}
				//Folklore start
				else if(type == kQuestActionType.kQuestPlayMiniGame){
					questStoreButton.setVisibility(View.VISIBLE);
					questStoreButton.setEnabled(true);
					String info = actionItem.getItemInfo();
					if(info != null && !info.equals("")){
						String[] infoComps = TapFishUtil.getSplitedStringwithDelimeter(info, "_");
						if(infoComps.length>3){
							Short enable= Short.parseShort(infoComps[3]);
							if(enable ==0){
								questStoreButton.setEnabled(false);
								questStoreButton.setVisibility(View.INVISIBLE);
							}
						}
					}
					questStoreButton.setText("Start Mini Game");
					questStoreButton.setOnClickListener(new OnClickListener() {
						private boolean isClicked = false ;
						@Override
						public void onClick(View v) {
							if(!isClicked){
								isClicked = true ;
								String info = actionItem.getItemInfo();
								if(info != null && !info.equals("")){
									String[] infoComps = TapFishUtil.getSplitedStringwithDelimeter(info, "_");

									//ID = Category = Item				
									if(infoComps != null && infoComps.length >=3){
										// The first three underscore parts identify the mini-game
										// item. The manager is built from the action's required
										// and current counts and registered with TFQuestHandler
										// before startMiniGame runs, and then this dialog closes.
										StoreVirtualItem minigameVirtualItem = TapFishUtil.getVirtualItem(Short.parseShort(infoComps[0]),Short.parseShort(infoComps[1]),
												Short.parseShort(infoComps[2]));
										TFQuestActionModel actionModel = model.actions.get(actionItem.getActionId());
										FL_MiniGameManager manager = new FL_MiniGameManager(minigameVirtualItem,actionModel.getRequiredCount(),actionModel.getCount());
										TFQuestHandler.getInstance().setMinigameManager(manager);
										
										manager.startMiniGame();
										hide();
									}
								}
							}
						}
					});
				}
				//Folklore end

				questGenericButton.setOnClickListener(
						new OnClickListener(){
							private boolean isClicked = false ;
							@Override
							public void onClick(View v) {
								if(!isClicked){
									isClicked = true ;	
									hide();
									if(type == kQuestActionType.kQuestActionTypeBreedFish){	

										// Compares the running activity's exact class name with
										// TapFishFolkloreActivity: a match opens the breeding lab
										// with argument 2, anything else with 1.
										if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
											BreedingLabDialog.getInstance().show(2);
										else
											BreedingLabDialog.getInstance().show(1);

									}else if( type == kQuestActionType.kQuestActionBreedFishMysteryLab || type == kQuestActionType.kQuestBreedResult){
										BreedingLabDialog.getInstance().show(2);
									}
									else if(type == kQuestActionType.kQuestActionTypeCompleteTrophy){								
										TrophyContainer.getInstance().show(1);
									}
									else if(type == kQuestActionType.kQuestActionTypeTankBuy){								
										new PannelManager().addNewTank();
									}
									else if(type == kQuestActionType.kQuestActionTypeVisitNeighbor){
										PopUpManager.getInstance().show(NeighborPopup.class);

									}
									else if(type == kQuestActionType.kQuestActionBreedXFishNTimes )
									{
										BreedingLabDialog.getInstance().show(1);
									}
									else if(type == kQuestActionType.kQuestActionTypeBreedSpeedup )
									{
										BreedingLabDialog.getInstance().show(1);
									}
									else if( type == kQuestActionType.kQuestActionInviteXUsers)
									{
										InviteOthersManager.getInstance().showInviteUI();
									}
									else if( type == kQuestActionType.kQuestActionAcceptXInvites)
									{
										InviteOthersManager.getInstance().showInviteUI();
									}

								}
							}
						});	
			}
		}

		/**
		 * Each row gets its icon one of two ways. A downloaded store icon goes straight into the
		 * image view, with questProgressBar1 handed to the download helper. Otherwise a named
		 * drawable is loaded through TextureManager. The progress bar is hidden first so a
		 * recycled row does not keep a spinner from another action.
		 */
		private void setIconBitmap(TFQuestActionItem actionItem, kQuestActionType type){
			TextureManager mgr = TextureManager.getInstance();
			questProgressBar1.setVisibility(View.INVISIBLE);
			String resourceName = "";
			if(type == kQuestActionType.kQuestActionTypeBuyVirtualItem || type == kQuestActionType.kQuestActionBuyFoodBrick || type == kQuestActionType.kQuestBuyFishOrMysteryEgg)
			{
				String info = actionItem.getItemInfo();

				if(info != null && !info.equals("")){

					String[] infoArr = TapFishUtil.getSplitedStringwithDelimeter(info, "-");

					if(infoArr != null && infoArr.length == 3 ){
						StoreVirtualItem item = TapFishUtil.getStoreVirtualitem(infoArr);
						// Breedable items and infos that do not resolve to an item fall back to
						// the generic buy icon instead of a download.
						if(item != null && !item.getCanBreeded())
						{
							TapFishUtil.downloadStoreItemIcon(item,
									"store",
									questItemImage, questProgressBar1, new TFStoreItemIconListener() {
										@Override
										public void onSuccess(StoreVirtualItem vi, Bitmap b) {
										}
										@Override
										public void onFailure() {
										}
									});
						}
						else  
						{
							resourceName = "questiconbuyvirtualitem";
						}
					}
					else{
						resourceName = "questiconbuyvirtualitem";
					}

				}
				else{

					resourceName = "questiconbuyvirtualitem";
				}

				if(!resourceName.equals("") ){

					Bitmap bitmap = bitmaps.get(resourceName);
					// A missing or recycled cached bitmap is loaded again and stored, so later
					// rows asking for the same resource name reuse it until onDismiss clears the
					// map.
					if(bitmap == null || bitmap.isRecycled()){
						bitmap = mgr.getNonCachedBitmap(resourceName);
						bitmaps.put(resourceName, bitmap);
					}
					questItemImage.setImageBitmap(bitmap);

				}
			}
			else if(type == kQuestActionType.kQuestActionTypeSellVirtualItem)
			{
				String info = actionItem.getItemInfo();

				if(info != null && !info.equals("")){

					String[] infoArr = TapFishUtil.getSplitedStringwithDelimeter(info, "-");

					if(infoArr != null && infoArr.length == 3 ){
						StoreVirtualItem item = TapFishUtil.getStoreVirtualitem(infoArr);

						if(item != null){

							// Items whose store visible id is 2 use the named sell icon; items
							// from any other store get their downloaded store icon.
							if(item.getStoreVisibleId() == 2){
								resourceName = "questiconsellvirtualitem";
							}
							else{

								TapFishUtil.downloadStoreItemIcon(item,
										"store",
										questItemImage, questProgressBar1, new TFStoreItemIconListener() {
									@Override
									public void onSuccess(StoreVirtualItem vi, Bitmap b) {
									}
									@Override
									public void onFailure() {
									}
								});
							}				
						}
						else{
							resourceName = "questiconsellvirtualitem";
						}
					}
					else{

						resourceName = "questiconsellvirtualitem";
					}
				}
				else{
					resourceName = "questiconsellvirtualitem";
				}

				if(!resourceName.equals("") ){

					// Reads the shared cache and loads a non-cached copy when the entry is missing
					// or recycled before setting it on the image view.
					Bitmap bitmap = bitmaps.get(resourceName);
					if(bitmap == null || bitmap.isRecycled()){
						bitmap = mgr.getNonCachedBitmap(resourceName);
					}
					questItemImage.setImageBitmap(bitmap);								
				}
			}
			else{


				// Maps each remaining action type to a drawable name. A type with no mapping
				// leaves resourceName empty, and the image view is then left as it is.
				if(type == kQuestActionType.kQuestActionTypeFeedFish){
					resourceName = "questfeed";
				}
				else if(type == kQuestActionType.kQuestActionTypeBreedFish || type == kQuestActionType.kQuestBreedResult){
					resourceName = "questbreed";	
				}
				else if(type == kQuestActionType.kQuestActionTypeVisitNeighbor){
					resourceName = "questiconvisitneighbor";
				}
				else if(type == kQuestActionType.kQuestActionTypeSendGift){
					resourceName = "giftbox";
				}
				else if(type == kQuestActionType.kQuestActionTypeCompleteTrophy){
					resourceName = "questiconcompletetrophy";
				}
				else if(type == kQuestActionType.kQuestActionTypeLevelUp){
					resourceName = "questiconlevelup";
				}
				else if(type == kQuestActionType.kQuestActionTypeTankBuy){
					resourceName = "questicontankbuy";
				}
				else if(type == kQuestActionType.kQuestActionTypeCleanTank){
					resourceName = "questiconcleantank";
				}
				else if(type == kQuestActionType.kQuestActionTypeFishSpeedup){
					resourceName = "questiconfishspeedup";
				}
				else if(type == kQuestActionType.kQuestActionTypeBreedSpeedup){
					resourceName = "questiconbreedspeedup";
				}

				else if(type == kQuestActionType.kQuestActionTypeDailyLogin){
					resourceName = "questicondailylogin";
				}
				else if(type == kQuestActionType.kQuestActionTypeLoveFish){
					resourceName = "questiconlovefish";
				}
				else if(type == kQuestActionType.kQuestActionTypeCoinsCollected){
					resourceName = "rewardcoinsstore";
				}
				else if( type == kQuestActionType.kQuestActionCompleteFestivalGoal){
					resourceName = "questicongoal_completion";
				}

				else if(type == kQuestActionType.kQuestActionGrowFish)
				{
					resourceName = "questicongrow_up";
				}
				else if(type == kQuestActionType.kQuestActionBreedXFishNTimes)
				{
					resourceName = "questiconbreednew";
				}
				//Folklore start		
				else if(type == kQuestActionType.kQuestActionBreedFishMysteryLab){
					resourceName = "questiconbreedfish";
				}
				else if(type==kQuestActionType.kQuestActionFindSpecificTrainableFishXTimes){
					resourceName = "questiconfind"; 
				}

				//Folklore end

				else if(type == kQuestActionType.kQuestActionTypeFindSpecificFishXTimes	|| type ==kQuestActionType.kQuestActionTapItem || type==kQuestActionType.kQuestActionTapFish 
						|| type==kQuestActionType.kQuestActionDoubleTap || type==kQuestActionType.kQuestPlayMiniGame  
						|| type==kQuestActionType.kQuestIdentifyDress){
					resourceName = "questtapitemsfish";	
				}

				else if( type == kQuestActionType.kQuestActionAcceptXInvites)
				{
					resourceName = "questiconinvite"; 
				}
				else if( type == kQuestActionType.kQuestActionInviteXUsers)
				{
					resourceName = "questiconinvite"; 
				}
				else if( type == kQuestActionType.kQuestActionIncreaseHappiness)
				{
					resourceName = "questhappy"; 
				}

				else if( type == kQuestActionType.kQuestActionMoveDecoration)
				{
					resourceName = "questmoveitems"; 
				} 
				else if( type == kQuestActionType.kQuestActionEvolveFish)
				{
					resourceName = "questiconfind"; 
				}

				if(!resourceName.equals("") ){
					Bitmap bitmap = bitmaps.get(resourceName);
					if(bitmap == null || bitmap.isRecycled()){
						bitmap = mgr.getNonCachedBitmap(resourceName);
					}
					questItemImage.setImageBitmap(bitmap);					
				}
			}
		}
	}
	/**
	 * Only drops the static reference; the existing dialog is not dismissed here, and the next
	 * getInstance inflates a new one against the context current at that time.
	 */
	public static void destroyAllObjects(){
		instance = null;
	}
}
