/*
 * Shows the trophy popup. One dialog content view holds two lists that take turns on screen: the
 * main list, built by setAdapter from a SeparatedListAdapter with a section of trophy rows and a
 * section of fishes, and a details list. Tapping a main-list row fills the details list with that
 * trophy's required items or with that fish's bred offspring. show must run first, because it
 * binds every widget field, listener and string used later; onDismiss clears both bitmap caches
 * and nulls those fields. A claim starts at a row's award button and reaches addRecordToDB either
 * at once or, for a remote virtual-item reward, after trophyRewardDownloadListener gets the
 * download.
 */
package com.zaldano.dreamfishseasons.trophies;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.database.StoreDatabaseManager;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.dalrinor.gapi.store.StoreItemIconListener;
import com.dalrinor.gapi.store.StoreItemListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.DownloadManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TrophyView implements DialogInterface.OnDismissListener{

	/**
	 * Supplied by the caller of show. hide cancels it, and destroyAllViews nulls it, after which
	 * hide does nothing.
	 */
	private Dialog trophyDialog = null;
	private Button backButton = null;
	private Button closeButton = null;
	private ListView trophiesListView = null;
	private ListView trophyDetailsListView = null;
	private ArrayList<TrophyModel> trophies = null; 
	private LayoutInflater layoutInflater = null;
	private TrophiesAdapter trophiesAdapter = null; 
	private TextureManager textureManager = null;

	private TextView notAvailable = null;
	private Gapi gapi = null;
	private TrophiesInformation trophiesInformation = null;
	private RelativeLayout downloadProgressLayout = null;
	
	/**
	 * Thumbnails for main-list rows, keyed "store_category_item_thumb". getFirstLevelBitmap and
	 * TapFishStoreItemIconListener.onSuccess fill it. clearFirstLevelBitmapHashMap unregisters
	 * every entry from TextureManager when the main list is left.
	 */
	private HashMap<String,Bitmap> firstLevelBitmapHashMap = new HashMap<String,Bitmap>();
	/**
	 * Bitmaps for details-list rows, using the same key format as the first-level map. Only
	 * getSecondLevelBitmap fills it, and clearSecondLevelBitmapHashMap empties it when the details
	 * list closes.
	 */
	private HashMap<String,Bitmap> secondLevelBitmapHashMap = new HashMap<String,Bitmap>();
	private ArrayList<StoreVirtualItem> fishes = null;
	/**
	 * Filled by populateBreededFish and read directly by every BreedableFishes adapter, which
	 * keeps no copy of its own. Replacing this list changes what any live BreedableFishes adapter
	 * shows on its next bind.
	 */
	private ArrayList<StoreItemModel> breedFish = null;
	/**
	 * These five localized strings are loaded once per show and pasted together by BreedableFishes
	 * into its adult-time text.
	 */
	private String fishAdultText = null;
	private String fishHour = null;
	private String fishHours = null;
	private String fishDay = null;
	private String fishDays = null;

	private View view = null;
	private TextView trophyName = null;
	private TextView trophyInfo = null;
	private TextView trophyMainText = null;
	private Button otherButton; // other trophies button i.e. limited collectibles
	private Button ourButton; // our trophies button i.e. breeding

	/**
	 * Binds the popup to mainView and trophyPopUp and stores the trophy and fish lists that the
	 * adapters read. It starts the dialog on the main list with the generic heading. The order
	 * matters: trophiesInformation is loaded before setAdapter, because binding any trophy row
	 * asks it whether the trophy is claimed, unlocked or recorded. This method does not show the
	 * dialog itself.
	 */
	public void show(ArrayList<TrophyModel> trophies, ArrayList<StoreVirtualItem> fishes,View mainView, Dialog trophyPopUp){
		
		TapFishUtil.callSystemGCAndFinalization();
		
		this.trophies = trophies;
		this.fishes = fishes;
		textureManager = TextureManager.getInstance();
		trophiesAdapter = new TrophiesAdapter();
		layoutInflater  = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mainView;
		trophyMainText = (TextView)view.findViewById(R.id.TextView04);
		trophyMainText.setText("Unlock Trophies to get Rewards");

		notAvailable = (TextView) view.findViewById(R.id.notAvailable);
		notAvailable.setVisibility(View.GONE);
		gapi = Gapi.getInstance();
		backButton    = (Button)view.findViewById(R.id.trophyBackButton);
		closeButton   = (Button)view.findViewById(R.id.trophypopup_closeBtn);
		trophiesListView = (ListView)view.findViewById(R.id.trophiesMainView);
		trophyDetailsListView = (ListView)view.findViewById(R.id.breedablelistview);
		trophyName = (TextView)view.findViewById(R.id.TextView02);
		trophyInfo = (TextView)view.findViewById(R.id.TextView03);
		otherButton  = (Button)view.findViewById(R.id.limited_collectibles);
		ourButton  = (Button)view.findViewById(R.id.breeding_trophies);
		// Both textures are taken from the TextureManager cache under names that
		// releaseCachedResources later releases. A new texture name used here must be added there
		// as well.
		ourButton.setBackgroundDrawable(new BitmapDrawable(textureManager.getBitmap("trophy_button02")));
		otherButton.setBackgroundDrawable(new BitmapDrawable(textureManager.getBitmap("trophy_button01")));
		otherButton.setOnClickListener(newlistener);

		// GapiConfig messages are looked up by id. The fish strings serve only the breeding
		// details rows.
		fishAdultText = GapiConfig.getInstance().getMsgById("adult_in");
		fishDay = GapiConfig.getInstance().getMsgById("day");
		fishDays = GapiConfig.getInstance().getMsgById("days");
		fishHour = GapiConfig.getInstance().getMsgById("hour");
		fishHours = GapiConfig.getInstance().getMsgById("hours");
		backButton.setOnClickListener(backButtonListener);
		closeButton.setOnClickListener(buttoncloseclick);

		downloadProgressLayout = (RelativeLayout)view.findViewById(R.id.DownloadView);

		trophyDialog = trophyPopUp;
		// The dialog's whole content becomes mainView, so every findViewById above refers to views
		// that this dialog now shows.
		trophyDialog.setContentView(view);
		// The key listener takes the back key and returns from details to the main list before it
		// ever closes the popup.
		trophyDialog.setOnKeyListener(onKeyListener);
		trophyDialog.setOnCancelListener(onCancelListener);
		backButton.setVisibility(View.VISIBLE);
		trophyDetailsListView.setVisibility(View.GONE);
		trophiesListView.setVisibility(View.VISIBLE);
		PopUpManager.getInstance().isFishTrophyPopupShowing = true;
		
		hideHeadingShowName(true);
		// When this returns null, the isTrophy helpers return false and getBoughtItemsCount
		// returns 0. Every trophy row then takes the locked-or-expired path.
		trophiesInformation = TrophyHandler.getInstance().getTrophiesInformation();
		setAdapter();
	}

	/**
	 * true shows the generic heading and hides the name and info lines, as on the main list. false
	 * does the reverse, for a details view. The null checks let it run after destroyAllViews has
	 * nulled the fields.
	 */
	private void hideHeadingShowName(boolean value){

		if(value){
			if(trophyMainText!=null)
				trophyMainText.setVisibility(View.VISIBLE);

			if(trophyName!=null)
				trophyName.setVisibility(View.GONE);

			if(trophyInfo!=null)
				trophyInfo.setVisibility(View.GONE);
		}else{

			if(trophyMainText!=null)
				trophyMainText.setVisibility(View.GONE);

			if(trophyName!=null)
				trophyName.setVisibility(View.VISIBLE);

			if(trophyInfo!=null)
				trophyInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs when the dialog is cancelled, which includes hide(). It releases the named textures and
	 * drops trophiesInformation both here and in TrophyHandler. Until show runs again, the status
	 * helpers fall back to false and 0.
	 */
	private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

			releaseCachedResources();
			if(trophiesInformation!=null){
				trophiesInformation.clearTrophiesInformation();
				trophiesInformation = null;
				TrophyHandler.getInstance().setTrophiesInformation(null);
			}
		}
	};

	/**
	 * Releases the exact texture names that this class loads through textureManager.getBitmap for
	 * backgrounds, locks, reward icons and buttons. It runs on cancel and before switching to the
	 * other trophy screen.
	 */
	private void releaseCachedResources(){
		textureManager.releaseCachedResource("virtual_row_background");
		textureManager.releaseCachedResource("breedlock");
		textureManager.releaseCachedResource("reward_bucks");
		textureManager.releaseCachedResource("reward_coins");
		textureManager.releaseCachedResource("reward_xp");

		textureManager.releaseCachedResource("reward_box");
		textureManager.releaseCachedResource("tf_btn_disable");
		textureManager.releaseCachedResource("gift_box");
		textureManager.releaseCachedResource("tf_btn_normal");
		textureManager.releaseCachedResource("trophy_button02");
		textureManager.releaseCachedResource("trophy_button01");
	}

	/**
	 * Uses cancel rather than dismiss, so that onCancelListener runs its cleanup before the dialog
	 * goes away.
	 */
	public void hide(){

		if(trophyDialog!=null)
			trophyDialog.cancel();
	}

	/**
	 * Builds a new section adapter each time. The trophy section reuses the one trophiesAdapter,
	 * and the fish section gets a new AllbreedableFishes. It is called again after each return
	 * from details, because opening details sets the main list's adapter to null.
	 */
	private void setAdapter(){
		// create the adapter and add the sections / headers
		SeparatedListAdapter adapter = new SeparatedListAdapter();
		adapter.addSection("Extended Trophies", trophiesAdapter);
		adapter.addSection("Breeding Trophies", new AllbreedableFishes(fishes));

		if(trophiesListView!=null){

			trophiesListView.setAdapter(adapter);

			// TrophyHandler's second-section index picks the starting scroll position: a value of
			// 1 scrolls to the top, and any other value, for example 6, is used as the list
			// position itself.
			if(TrophyHandler.getInstance().getSecondSecIndex() == 1){
				trophiesListView.setSelection(0);	
			}else{

				trophiesListView.setSelection(TrophyHandler.getInstance().getSecondSecIndex());
			}
		}
	}

	/**
	 * Supplies one row per entry of the outer trophies list. getCount returns 0 when that list is
	 * null or empty, so position always indexes a real element.
	 */
	private class TrophiesAdapter extends  BaseAdapter {

		public TrophiesAdapter () {

		}

		@Override
		public int getCount() {

			int count = 0;

			if(trophies!=null && trophies.size()>0){

				count = trophies.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Picks one of four looks for a row. Expired: expired, unclaimed and with no record, shown
		 * red with a gift box. Locked: not unlocked and with no record, showing progress.
		 * Claimable: unlocked or recorded but not claimed, shown with a normal button that claims
		 * on tap. Claimed: a greyed button that shows the reward.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TrophiesViewHolder holder;

			if (convertView == null) {  // if it's not recycled, initialize some attributes

				convertView = layoutInflater.inflate(R.layout.extendedtrophy, (ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
				holder = new TrophiesViewHolder();

				holder.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.linearLayout);
				holder.title 	 		= (TextView)convertView.findViewById(R.id.title);
				holder.info 			= (TextView)convertView.findViewById(R.id.numunlocked);
				holder.trophyTime		= (TextView)convertView.findViewById(R.id.trophyTime);
				holder.claim 			= (TextView)convertView.findViewById(R.id.textView1);
				holder.trophyAward		= (RelativeLayout)convertView.findViewById(R.id.relativeLayout1);
				// The row background is set only when the row is created. Recycled rows keep it.
				holder.backgroundLayout.setBackgroundDrawable(new BitmapDrawable(textureManager.getBitmap("virtual_row_background")));
				convertView.setTag(holder);
			} else {
				holder = (TrophiesViewHolder) convertView.getTag();
			}

			// The award image and spinner are looked up again on each bind rather than kept in the
			// holder.
			ImageView imageAward = (ImageView)convertView.findViewById(R.id.imageView1);
			ProgressBar loading = (ProgressBar)convertView.findViewById(R.id.loading);

			TrophyModel currentTrophy = trophies.get(position);
			ArrayList<StoreVirtualItem> requiredItems  = currentTrophy.getRequiredItems();

			if(convertView!=null){
				if(currentTrophy!=null){
					if(holder.title!=null){
						holder.title.setText(currentTrophy.getName());
					}

					if(imageAward!=null){
						imageAward.setPadding(0,5,0,0);
					}

					if(holder.trophyAward!=null){

						// Before any state is decided, the award area gets the same
						// details-opening listener as the whole row. The claimable branch later
						// replaces it with the claim handler.
						holder.trophyAward.setOnClickListener(new TrophyClickListener(currentTrophy.getRequiredItems(), currentTrophy));
						// A row rebound for its own unclaimed trophy stays disabled while that claim runs.
						holder.trophyAward.setEnabled(holder.trophyAward.isEnabled() || holder.trophyAward.getTag() != currentTrophy
								|| currentTrophy.isClaimed());
					}

					if(loading!=null){
						loading.setVisibility(View.INVISIBLE);
					}


					// A trophy counts as unclaimed only when neither the model flag nor
					// trophiesInformation reports a claim. Otherwise it falls through to the
					// claimed display at the bottom.
					if(!currentTrophy.isClaimed() && !isTrophyClaimed(currentTrophy)) {

						if(currentTrophy.isExpired()  && !currentTrophy.isClaimed() && !isTrophyRecordExist(currentTrophy)){

							if(holder.info!=null){

								// Progress text is bought/required. For example, 4 required items
								// with 1 bought gives "(1/4 Unlocked)", and a null required list
								// gives "(0/0 Unlocked)".
								String infoText = "(";
								String unlockedCount = "0";
								String totalCount = "0";

								if(requiredItems!=null){
									totalCount =  ""+requiredItems.size();
									unlockedCount = ""+getBoughtItemsCount(currentTrophy);
								}
								infoText += unlockedCount+"/"+totalCount+" Unlocked)";
								holder.info.setText(infoText);
							}

							if(holder.trophyTime!=null){

								holder.trophyTime.setText("Expired");
								holder.trophyTime.setTextColor(Color.RED);
								holder.trophyTime.setVisibility(View.VISIBLE);
							}

							// The disabled button texture and the gift box mark rows that cannot
							// be claimed.
							Bitmap b = TextureManager.getInstance().getBitmap("tf_btn_disable");
							BitmapDrawable bd =  new BitmapDrawable(b);
							if(holder.trophyAward!=null){
								(holder.trophyAward).setBackgroundDrawable(bd);
							}

							Bitmap award = TextureManager.getInstance().getBitmap("gift_box");
							if(imageAward!=null && award!=null && !award.isRecycled()){
								imageAward.setImageBitmap(award);
							}
						}else if((!isTrophyUnlock(currentTrophy) && !isTrophyRecordExist(currentTrophy))
								|| (currentTrophy.isClaimed() && isTrophyClaimed(currentTrophy))){

							// still locked: show progress towards the trophy
							if(!currentTrophy.isTimeLimited()){

								if(holder.trophyTime!=null){
									holder.trophyTime.setVisibility(View.GONE);
								}
							}else if(currentTrophy.isTimeLimited() && holder.trophyTime!=null){

								holder.trophyTime.setText(currentTrophy.getRemainingTime());
								holder.trophyTime.setVisibility(View.VISIBLE);
							}

							if(holder.info!=null){

								String infoText = "(";
								String unlockedCount = "0";
								String totalCount = "0";

								if(requiredItems!=null){
									totalCount =  ""+requiredItems.size();
									unlockedCount = ""+getBoughtItemsCount(currentTrophy);
								}
								infoText += unlockedCount+"/"+totalCount+" Unlocked)";
								holder.info.setText(infoText);
							}

							Bitmap b = TextureManager.getInstance().getBitmap("tf_btn_disable");
							BitmapDrawable bd =  new BitmapDrawable(b);
							if(holder.trophyAward!=null){
								(holder.trophyAward).setBackgroundDrawable(bd);
							}

							Bitmap award = TextureManager.getInstance().getBitmap("gift_box");
							if(imageAward!=null && award!=null && !award.isRecycled()){
								imageAward.setImageBitmap(award);
							}
						}else{

							// A claimable trophy with no record gets one inserted here, during
							// binding, before the user taps anything.
							if(!isTrophyRecordExist(currentTrophy)){

								TapFishDataHelper.getInstance().insertTrophy(currentTrophy.getVisibleId());
							}

							if(holder.info!=null){

								String infoText = "(";
								String totalCount = "0";

								if(requiredItems!=null){

									totalCount =  ""+requiredItems.size();
								}

								// A claimable trophy shows the required total on both sides. For
								// example, 4 required items gives "(4/4 Unlocked)".
								infoText += totalCount+"/"+totalCount+" Unlocked)";
								holder.info.setText(infoText);

							}

							// Reward types are matched without regard to case. A type that matches
							// no branch sets no reward icon and no reward text.
							if(currentTrophy.getRewardType().equalsIgnoreCase("BUCKS")){

								Bitmap award = TextureManager.getInstance().getBitmap("reward_bucks");
								if(imageAward!=null && award!=null && !award.isRecycled()){
									imageAward.setImageBitmap(award);
								}

								if(holder.trophyTime!=null){

									holder.trophyTime.setText(""+currentTrophy.getRewardValue()+" fishbucks");
								}
							}else if(currentTrophy.getRewardType().equalsIgnoreCase("COINS")){

								Bitmap award = TextureManager.getInstance().getBitmap("reward_coins");
								if(imageAward!=null && award!=null && !award.isRecycled()){
									imageAward.setImageBitmap(award);
								}

								if(holder.trophyTime!=null){

									holder.trophyTime.setText(""+currentTrophy.getRewardValue()+" coins");
								}
							}else if(currentTrophy.getRewardType().equalsIgnoreCase("XP")){

								Bitmap award = TextureManager.getInstance().getBitmap("reward_xp");
								if(imageAward!=null && award!=null && !award.isRecycled()){
									imageAward.setImageBitmap(award);
								}

								if(holder.trophyTime!=null){
									holder.trophyTime.setText(""+currentTrophy.getRewardValue()+" XP");
								}
							}else if(currentTrophy.getRewardType().equalsIgnoreCase("MINIGAME")){
								
								// For a MINIGAME reward, the chances are written once per model,
								// guarded by markAsSet. The flag is set after the try block, so an
								// unparsable reward value is logged and then still marked, and it
								// is never retried.
								try{
									
									if(!currentTrophy.markAsSet()){
										
										TapFishDataHelper.getInstance().setChancesMinigame(currentTrophy.getVisibleId(), Integer.parseInt(currentTrophy.getRewardValue()));
									}										
								}catch (NumberFormatException e) {

									GapiLog.e(TrophyView.class.getName(), e);
								}	
								
								currentTrophy.setMarkAsSet(true);
								
								Bitmap award = TextureManager.getInstance().getBitmap("reward_box");
								if(imageAward!=null && award!=null && !award.isRecycled()){
									imageAward.setImageBitmap(award);
								}

								// Remaining chances are awarded minus consumed. For example, 5
								// awarded and 2 consumed shows "3 chances".
								int awarded = currentTrophy.getAwardChances();
								int consumed = currentTrophy.getConsumedChances();
								int result = awarded - consumed;

								if(holder.trophyTime!=null){
									holder.trophyTime.setText((Integer.toString(result))+" chances");
								}
							}else if(currentTrophy.getRewardType().equalsIgnoreCase("VIRTUALITEM")){

								// A virtual-item reward value is "store_category_item" as three
								// shorts. For example, "3_12_7" gives store 3, category 12 and
								// item 7. Any other part count is skipped without a message.
								String vids [] = currentTrophy.getRewardValue().split("_");

								if(vids!=null && vids.length==3){

									try{
										short storeId = Short.parseShort(vids[0]);
										short categoryId = Short.parseShort(vids[1]);
										short itemId = Short.parseShort(vids[2]); 

										StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, categoryId, itemId);
										if(virtualItem!=null){

											if(holder.trophyTime!=null){

												holder.trophyTime.setText(virtualItem.getName());
											}
											// A thumbnail already cached or loadable locally is
											// drawn at once. Otherwise it is fetched, and the icon
											// listener draws it and stores it under the same key.
											Bitmap imageRewardBitmap = getFirstLevelBitmap(virtualItem);

											if(imageRewardBitmap !=null && !imageRewardBitmap.isRecycled()){

												imageAward.setImageBitmap(imageRewardBitmap);
											}else{

												Gapi.getInstance().fetchStoreTumbnailPath(new TapFishStoreItemIconListener(imageAward, loading, 0),virtualItem);
											}
										}
									}catch (NumberFormatException e) {

										GapiLog.e(TrophyView.class.getName(), e);
									}
								}
							}

							// The normal button texture, white claim text and yellow reward text
							// mark the row as claimable.
							Bitmap bta = TextureManager.getInstance().getBitmap("tf_btn_normal");
							BitmapDrawable bd =  new BitmapDrawable(bta);
							if(holder.trophyAward!=null){
								(holder.trophyAward).setBackgroundDrawable(bd);
							}

							if(holder.claim!=null){
								holder.claim.setTextColor(Color.WHITE);
							}

							if(holder.trophyTime!=null){

								holder.trophyTime.setTextColor(Color.YELLOW);
								holder.trophyTime.setVisibility(View.VISIBLE);
							}

							// The click handler reads the trophy back from this tag instead of
							// capturing it. The re-enable check when the row is bound again
							// compares against the same tag.
							holder.trophyAward.setTag(currentTrophy);
							// Replaces the details listener set earlier, so in this state a tap on
							// the award area claims the reward instead of opening details.
							holder.trophyAward.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									TrophyModel currentModel= (TrophyModel)v.getTag();
									// The button is disabled at once so repeated taps cannot claim
									// twice. trophyRewardDownloadListener.onFail and onCancel, and a
									// bind of the row for another trophy, enable it again. A MINIGAME
									// trophy matches no branch below, so tapping it only disables
									// the button.
									v.setEnabled(false);

									// XP, COINS and BUCKS rewards play an animation at screen
									// centre and are recorded at once. For example, an 800x480
									// screen animates from (400.0, 240.0).
									if(currentModel.getRewardType().equalsIgnoreCase("XP")){

										TFRewardAnimationHandler rewardAnimation = new TFRewardAnimationHandler();

										rewardAnimation.awardAnimation("xp_star",""+currentModel.getRewardValue(), 
												(GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F),"_xp" );
										addRecordToDB(currentModel);
									}else if(currentModel.getRewardType().equalsIgnoreCase("COINS")){
										TFRewardAnimationHandler rewardAnimation = new TFRewardAnimationHandler();
										rewardAnimation.awardAnimation("reward_coin", ""+currentModel.getRewardValue(),
												(GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "coins");

										addRecordToDB(currentModel);
									}else if(currentModel.getRewardType().equalsIgnoreCase("BUCKS")){
										TFRewardAnimationHandler rewardAnimation = new TFRewardAnimationHandler();
										rewardAnimation.awardAnimation("reward_bucks_anim", ""+currentModel.getRewardValue(),
												(GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "bucks");
										addRecordToDB(currentModel);
									}else if(currentModel.getRewardType().equalsIgnoreCase("VIRTUALITEM")){

										String vids [] = currentModel.getRewardValue().split("_");

										if(vids!=null && vids.length==3){

											try{
												short storeId = Short.parseShort(vids[0]);
												short categoryId = Short.parseShort(vids[1]);
												short itemId = Short.parseShort(vids[2]); 

												StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, categoryId, itemId);
												if(virtualItem!=null){

													// A local item is granted and recorded at once. A
													// remote item is first fetched by storeItemPath. Its
													// listener keeps the button view so that it can
													// enable it again if the download fails or is
													// cancelled.
													if(virtualItem.isLocal()){
														
														claimViReward(currentModel, virtualItem);
														addRecordToDB(currentModel);
													}else{

														Gapi.getInstance().storeItemPath(
																new trophyRewardDownloadListener(currentModel, v),
																virtualItem);
													}
												}

											}catch (NumberFormatException e) {

												GapiLog.e(TrophyView.class.getName(), e);
											}
										}
									}
								}
							});

						}
					}else{

						// Claimed state: the reward is shown with the disabled texture and
						// light-grey claim text, and progress reads total/total.
						if(holder.info!=null){

							String infoText = "(";
							String totalCount = "0";

							if(requiredItems!=null){

								totalCount =  ""+requiredItems.size();
							}

							infoText += totalCount+"/"+totalCount+" Unlocked)";
							holder.info.setText(infoText);
						}

						if(currentTrophy.getRewardType().equalsIgnoreCase("BUCKS")){
							Bitmap award = TextureManager.getInstance().getBitmap("reward_bucks");
							if(imageAward!=null && award!=null && !award.isRecycled()){
								imageAward.setImageBitmap(award);
							}

							if(holder.trophyTime!=null){
								holder.trophyTime.setText(""+currentTrophy.getRewardValue()+" fishbucks");
							}
						}else if(currentTrophy.getRewardType().equalsIgnoreCase("COINS")){

							Bitmap award = TextureManager.getInstance().getBitmap("reward_coins");
							if(imageAward!=null && award!=null && !award.isRecycled()){
								imageAward.setImageBitmap(award);
							}

							if(holder.trophyTime!=null){
								holder.trophyTime.setText(""+currentTrophy.getRewardValue()+" coins");
							}
						}else if(currentTrophy.getRewardType().equalsIgnoreCase("XP")){

							Bitmap award = TextureManager.getInstance().getBitmap("reward_xp");
							if(imageAward!=null && award!=null && !award.isRecycled()){
								imageAward.setImageBitmap(award);
							}

							if(holder.trophyTime!=null){
								holder.trophyTime.setText(""+currentTrophy.getRewardValue()+" XP");
							}
						}else if(currentTrophy.getRewardType().equalsIgnoreCase("MINIGAME")){
							
							// Each time a MINIGAME row is bound in this state, its model is marked
							// claimed again.
							currentTrophy.setClaimed(true);
							Bitmap award = TextureManager.getInstance().getBitmap("reward_box");
							if(imageAward!=null && award!=null && !award.isRecycled()){
								imageAward.setImageBitmap(award);
							}
							
							int awarded = currentTrophy.getAwardChances();
							int consumed = currentTrophy.getConsumedChances();
							int result = awarded - consumed;

							if(holder.trophyTime!=null){
								holder.trophyTime.setText((Integer.toString(result))+" chances");
							}
						}else if(currentTrophy.getRewardType().equalsIgnoreCase("VIRTUALITEM")){
							String vids [] = currentTrophy.getRewardValue().split("_");

							if(vids!=null && vids.length==3){

								try{
									short storeId = Short.parseShort(vids[0]);
									short categoryId = Short.parseShort(vids[1]);
									short itemId = Short.parseShort(vids[2]); 

									StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, categoryId, itemId);
									if(virtualItem!=null){

										if(holder.trophyTime!=null){

											holder.trophyTime.setText(virtualItem.getName());
										}

										Bitmap imageRewardBitmap = getFirstLevelBitmap(virtualItem);

										if(imageRewardBitmap !=null && !imageRewardBitmap.isRecycled()){

											imageAward.setImageBitmap(imageRewardBitmap);
										}else{

											Gapi.getInstance().fetchStoreTumbnailPath(new TapFishStoreItemIconListener(imageAward, loading, 0),virtualItem);
										}
									}

								}catch (NumberFormatException e) {

									GapiLog.e(TrophyView.class.getName(), e);
								}
							}
						}

						Bitmap b = TextureManager.getInstance().getBitmap("tf_btn_disable");
						BitmapDrawable bd =  new BitmapDrawable(b);
						if(holder.trophyAward!=null){
							(holder.trophyAward).setBackgroundDrawable(bd);
						}

						if(holder.claim!=null){
							holder.claim.setTextColor(Color.LTGRAY);
						}

						if(holder.trophyTime!=null){

							holder.trophyTime.setTextColor(Color.YELLOW);
							holder.trophyTime.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			// The whole row opens the details list. Expired trophies are ignored by the listener.
			convertView.setOnClickListener(new TrophyClickListener(currentTrophy.getRequiredItems(), currentTrophy));

			return convertView;
		}

		/**
		 * Opens the details list for one trophy. It does nothing for expired trophies. items must
		 * be non-null, because its size is read without a check.
		 */
		private class TrophyClickListener implements View.OnClickListener{

			private ArrayList<StoreVirtualItem> items = null;
			private TrophyModel currentTrophy = null;

			public TrophyClickListener(ArrayList<StoreVirtualItem> requiredItems, TrophyModel trophy){
				this.items = requiredItems;
				this.currentTrophy = trophy;
			}

			@Override
			public void onClick(View v) {
				
				if(!currentTrophy.isExpired()){
					
					if(backButton!=null){
						backButton.setEnabled(true);
						backButton.setVisibility(View.VISIBLE);
					}

					String totalCount = "" + items.size();
					String unlockedCount = "" + getBoughtItemsCount(currentTrophy);
					String infoText = null;

					// Uses the same progress rule as the row: bought/total until the trophy is
					// claimed or recorded, then total/total.
					if(!currentTrophy.isClaimed() && !isTrophyRecordExist(currentTrophy)){

						infoText = "(" + unlockedCount + "/" + totalCount + " Unlocked)";
					}else{

						infoText = "(" + totalCount + "/" + totalCount + " Unlocked)";
					}

					if(trophyName!=null){
						trophyName.setText(currentTrophy.getName());
					}

					if(trophyInfo!=null){
						trophyInfo.setText(infoText);
					}

					hideHeadingShowName(false);

					// The main list's adapter is dropped, and setAdapter rebuilds it when the user
					// comes back.
					if(trophiesListView!=null){
						trophiesListView.setAdapter(null);
						trophiesListView.setVisibility(View.GONE);
					}

					// The first-level cache is cleared before the details adapter exists. The
					// details adapter's constructor starts new thumbnail downloads, and clearing
					// afterwards would also ask gapi to cancel those downloads.
					clearFirstLevelBitmapHashMap();
					if(trophyDetailsListView!=null){
						trophyDetailsListView.setVisibility(View.VISIBLE);
						trophyDetailsListView.setAdapter(new TrophyDetailsAdapter(currentTrophy,items));
					}					
				}
			}
		}
	}

	/**
	 * Holds the child views of one trophy row and is kept in the row's tag, so recycled rows skip
	 * the findViewById calls.
	 */
	private class TrophiesViewHolder {
		RelativeLayout backgroundLayout;
		TextView title;
		TextView info;
		TextView trophyTime;
		RelativeLayout trophyAward;
		TextView claim;

	}

	/**
	 * Lists the required items of one trophy. The constructor queues a THUMBNAIL request for every
	 * item in a single MultiResourceDownloader batch. Each success or failure calls
	 * notifyDataSetChanged, so rows bind again and pick up newly available bitmaps.
	 */
	private class TrophyDetailsAdapter extends BaseAdapter{

		private TrophyModel currentTrophy = null;
		private ArrayList<StoreVirtualItem> itemsArray = null;

		public TrophyDetailsAdapter(TrophyModel trophy, ArrayList<StoreVirtualItem> itemsArray){
			this.currentTrophy = trophy;
			this.itemsArray = itemsArray;
			
			ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
			 for(StoreVirtualItem item : itemsArray){
				 
				 // An empty path is resolved through TrophyHandler before the request is built.
				 // The request uses the returned item, while itemsArray keeps its original
				 // element. Each path must be non-null.
				 if(item.getPath().equals("")){
					 item = TrophyHandler.getVirtualItemPath(item, true);
				 }			 
				requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, item));
			 }
			 
			 MultiResourceDownloader multiResourceDownloader = new MultiResourceDownloader(new TapFishTrophyDetailsIconListener(this));
			 multiResourceDownloader.fetchStoreItems(requests);
		}
		
		@Override
		public int getCount() {
			int count = 0;

			if(itemsArray!=null){
				count = itemsArray.size();
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TrophyDetailsViewHolder detailsViewHolder;
			if(convertView==null){

				convertView = layoutInflater.inflate(R.layout.extendedtrophydetail,(ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
				detailsViewHolder = new TrophyDetailsViewHolder();

				detailsViewHolder.unlockedItem		= (ImageView)convertView.findViewById(R.id.etdimage);
				detailsViewHolder.title 			= (TextView)convertView.findViewById(R.id.fishname);
				detailsViewHolder.info  			= (TextView)convertView.findViewById(R.id.breedinfo);
				detailsViewHolder.age  				= (TextView)convertView.findViewById(R.id.fishage);
				detailsViewHolder.sellingPrice  		= (TextView)convertView.findViewById(R.id.saleprice);
				detailsViewHolder.backgroundLayout	= (RelativeLayout)convertView.findViewById(R.id.linearLayout);
				detailsViewHolder.backgroundLayout.setBackgroundDrawable(new BitmapDrawable(textureManager.getBitmap("virtual_row_background")));
				detailsViewHolder.IconLayout	= (RelativeLayout)convertView.findViewById(R.id.LinearLayout02);

				convertView.setTag(detailsViewHolder);
			}else{

				detailsViewHolder = (TrophyDetailsViewHolder)convertView.getTag();
			}

			// The image is cleared first so that a recycled row never shows the previous item's
			// bitmap while this one is bound.
			Bitmap uItemBitmap =  null;

			if(detailsViewHolder!=null){
				detailsViewHolder.unlockedItem.setImageBitmap(uItemBitmap);
			}

			StoreVirtualItem svi = itemsArray.get(position);


			if(convertView!=null && svi!=null){

				// The path is resolved again on every bind, because the constructor's resolved
				// copies were not stored in itemsArray.
				svi = TrophyHandler.getVirtualItemPath(svi, true);

				boolean virtualItemExists = TapFishDataHelper.getInstance().virtualItemExists(Short.toString(svi.getStoreVisibleId()), Short.toString(svi.getCategorVisibleId()), ""+svi.getVisible_id());
				boolean trophyIsClaimed = TapFishDataHelper.getInstance().isTrophyClaimed(currentTrophy.getVisibleId());

				// The real icon is shown when the user owns the item, the trophy is claimed in the
				// database, or the model reports a record. Otherwise the breedlock texture is
				// shown.
				if(virtualItemExists || trophyIsClaimed || currentTrophy.doesRecordExist()){

					if(detailsViewHolder.unlockedItem!=null){

						String resourceType;
						// Four store names use the "thumb" bitmap and all others use "store". The
						// cache key in getSecondLevelBitmap always ends in "_thumb", whichever
						// name is passed.
						if(svi.getStoreName().equalsIgnoreCase("Fish Eggs") || svi.getStoreName().equalsIgnoreCase("Breeded") || svi.getStoreName().equalsIgnoreCase("Plant") || svi.getStoreName().equalsIgnoreCase("Decorations")){
							resourceType = "thumb";
						}else{
							resourceType = "store";
						}
						uItemBitmap = getSecondLevelBitmap(svi,resourceType);

						// The spinner with id 2 is removed and a new one is added on every bind,
						// so each icon layout holds at most one spinner.
						if(detailsViewHolder.IconLayout.findViewById(2)!=null){
							ProgressBar iconSpinner = (ProgressBar)detailsViewHolder.IconLayout.findViewById(2);
							detailsViewHolder.IconLayout.removeView(iconSpinner);
						}
						ProgressBar iconSpinner = new ProgressBar(BaseActivity.getContext());
						iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
						iconSpinner.setPadding(5, 5, 5, 5);
						iconSpinner.setId(2);
						detailsViewHolder.IconLayout.addView(iconSpinner);  
						
						if(uItemBitmap !=null && !uItemBitmap.isRecycled()){

							iconSpinner.setVisibility(View.GONE);
							detailsViewHolder.unlockedItem.setImageBitmap(uItemBitmap);
						}else{
							
							iconSpinner.setVisibility(View.VISIBLE);
							detailsViewHolder.unlockedItem.setImageBitmap(null);
						}
					}
				}else{

					if(detailsViewHolder.unlockedItem!=null){

						Bitmap uItemBitmap1 = TextureManager.getInstance().getBitmap("breedlock");
						detailsViewHolder.unlockedItem.setImageBitmap(uItemBitmap1);
					}
				}

				if(detailsViewHolder.title!=null){
					detailsViewHolder.title.setText("To unlock "+svi.getName());
				}

				if(detailsViewHolder.info!=null){
					// Rows from store 2 show their two parents. Their ids are parsed from strings
					// as ints and cast to short, for example "14" gives 14. The parent items must
					// resolve, because their names are read without a null check.
					if(svi.getStoreVisibleId() == 2){

						StoreVirtualItem parentx =null,parenty=null;
						int virtualItemsId =	Integer.parseInt(svi.getParentX());
						parentx = TapFishUtil.getFishVirtualItemByID((short)virtualItemsId);
						String	parentX = parentx.getName();

						virtualItemsId = Integer.parseInt(svi.getParentY());
						parenty = TapFishUtil.getFishVirtualItemByID((short) virtualItemsId);
						String	parentY = parenty.getName();
						detailsViewHolder.info.setText("Breed "+parentX + " & " + parentY);

					}else{

						detailsViewHolder.info.setText("Buy "+ svi.getName() + " from " + svi.getCategory().getName()  + " category.");
					}
				}

				if(detailsViewHolder.age!=null){

					if(svi.getStoreVisibleId() == 2 || svi.getStoreVisibleId() == 5){

						String adultTime =	"Adult in: ";
						// Hours are split into days and hours. 50 gives "Adult in: 2 Days 2
						// Hours", 24 gives "Adult in: 1 Day" and 5 gives "Adult in: 5 Hours".
						if(svi.getTimeAdulthood()>=24){

							int dayCount = svi.getTimeAdulthood()/24;
							int hourCount = svi.getTimeAdulthood()%24;

							adultTime += dayCount+(dayCount==1?" Day":" Days");
							if(hourCount>0){

								adultTime += " "+hourCount+(hourCount==1?" Hour":" Hours");
							}
						}else{

							int hourCount = svi.getTimeAdulthood()%24;
							adultTime += hourCount+(hourCount==1?" Hour":" Hours");
						}
						detailsViewHolder.age.setText(adultTime);
						detailsViewHolder.age.setVisibility(View.VISIBLE);
					}else{

						detailsViewHolder.age.setVisibility(View.INVISIBLE);
					}
				}

				if(detailsViewHolder.sellingPrice!= null){

					// The sale price is hidden for showerable items and for the Backgrounds store.
					// All other items show it in coins.
					if(svi.isShowerable() || svi.getStoreName().equalsIgnoreCase("Backgrounds")){

						detailsViewHolder.sellingPrice.setVisibility(View.INVISIBLE);

					}else{

						detailsViewHolder.sellingPrice.setText("Sell For: "+ svi.getSellingPrice() + " coins");
						detailsViewHolder.sellingPrice.setVisibility(View.VISIBLE);

					}
				}
			}

			return convertView;
		}

	}

	private class TrophyDetailsViewHolder {
		RelativeLayout backgroundLayout;
		RelativeLayout IconLayout;
		TextView title;
		TextView info;
		TextView age;
		ImageView unlockedItem;
		TextView sellingPrice;
	}

	/**
	 * Holds one fish row's views. The icon layout gets a fresh image view and spinner on every
	 * bind.
	 */
	private class AllbreedableFishesViewHolder {
		RelativeLayout backgroundLayout;
		RelativeLayout allBreedAbleIconLayout;
		TextView fishInfoText;
	}

	/**
	 * Grants the item through TapFishUtil.claimReward with all four flags set to true. Recording
	 * the trophy is left to addRecordToDB.
	 */
	public void claimViReward(TrophyModel currentModel, StoreVirtualItem virtualItem){

		TapFishUtil.claimReward(virtualItem, true, true, true, true);
	}

	/**
	 * For every reward type except MINIGAME, marks the trophy claimed in the database and on the
	 * model. An existing unclaimed record is updated. Any other case, including no record, inserts
	 * first and then sets claimed. It then shows a success dialog. A MINIGAME trophy changes
	 * nothing here.
	 */
	public void addRecordToDB(TrophyModel currentModel) {

		if(!currentModel.getRewardType().equalsIgnoreCase("MINIGAME")){
			
			if(TapFishDataHelper.getInstance().doesTrophyRecordExist(currentModel.getVisibleId()) && !TapFishDataHelper.getInstance().isTrophyClaimed(currentModel.getVisibleId())){

				TapFishDataHelper.getInstance().setTrophyClaimedAndUpdateUser(currentModel.getVisibleId());
				currentModel.setClaimed(true);
			}else{

				TapFishDataHelper.getInstance().insertTrophy(currentModel.getVisibleId());
				TapFishDataHelper.getInstance().setTrophyClaimedAndUpdateUser(currentModel.getVisibleId());
				currentModel.setClaimed(true);
			}
		}

		if(!currentModel.getRewardType().equalsIgnoreCase("MINIGAME")){

			DialogManager.getInstance().show("Reward Successfully Claimed", "", "Ok","", true,false,new DialogNotificationListener() {

				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
					
					// Cancelling the popup here runs onCancelListener, which releases textures and
					// drops trophiesInformation after the claim.
					TrophyView.this.hide();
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
	}

	/**
	 * Returns true only when every bitmap its store needs is present. Fish Eggs need four names,
	 * Food Bricks, Decorations and Plant need two, and Backgrounds needs one. Any other store name
	 * or a null item gives false, which leads the download listener to the image-not-found dialog.
	 */
	public boolean doesAllResourcesExists(StoreVirtualItem virtualItem){

		boolean result = false;
		if(virtualItem!=null){

			if(virtualItem.getStoreName().equalsIgnoreCase("Fish Eggs")){

				result = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "1", "2", "3", "selected");
			}else if(virtualItem.getStoreName().equalsIgnoreCase("Food Bricks")){

				result = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2", "selected");

			}else if(virtualItem.getStoreName().equalsIgnoreCase("Decorations")){

				result = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2", "selected");

			}else if(virtualItem.getStoreName().equalsIgnoreCase("Plant")){

				result = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2", "selected");
			}else if(virtualItem.getStoreName().equalsIgnoreCase("Backgrounds")){

				result = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "default");
			}
		}
		return result;
	}

	private void populateBreededFish(StoreVirtualItem svi){

		// The store database sits under the app's own data folder, built from the package name.
		String destFolderPath = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/stores/";

		StoreDatabaseManager stDBMan = new StoreDatabaseManager("2.db", destFolderPath);
		// Reads the breeded items whose parent is svi's virtual item id from category 0 of store
		// model "2", and replaces the shared breedFish list.
		breedFish = stDBMan.fetchBreededStoreItemByParentId(GapiConfig.getInstance().storeModelList.get("2").getStoreCatogoryModel((short) 0), svi.getVirtualItemId());
	}

	private int tellCount(String CatIdOverVirtualId){
		// The virtual item id, as a string, is the key for the database's unlocked count.
		return TapFishDataHelper.getInstance().getCountofUnlocked(CatIdOverVirtualId);
	}

	/**
	 * Each bitmap is unregistered from TextureManager before the map is emptied, since the map is
	 * the only handle this class keeps on them. Pending thumbnail fetches are then cancelled
	 * through gapi.
	 */
	private void clearFirstLevelBitmapHashMap(){

		if(firstLevelBitmapHashMap!=null){

			Iterator<String> itr = firstLevelBitmapHashMap.keySet().iterator();
			while(itr.hasNext()){

				String key = itr.next();
				Bitmap bitmap = firstLevelBitmapHashMap.get(key);
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			firstLevelBitmapHashMap.clear();

			if(gapi!=null){

				gapi.cancelFetchThumbnail();
			}
		}
	}

	private void clearSecondLevelBitmapHashMap(){

		if(secondLevelBitmapHashMap!=null){

			Iterator<String> itr = secondLevelBitmapHashMap.keySet().iterator();
			while(itr.hasNext()){

				String key = itr.next();
				Bitmap bitmap = secondLevelBitmapHashMap.get(key);
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			secondLevelBitmapHashMap.clear();

			if(gapi!=null){
				gapi.cancelFetchThumbnail();
			}
		}
	}

	/**
	 * Returns the cached main-list thumbnail for vi. For example, store 3, category 12, item 7
	 * uses key "3_12_7_thumb". A missing or recycled entry is reloaded without caching only for
	 * local items. For other items it returns whatever the map held, null or recycled, and callers
	 * check both before drawing.
	 */
	private Bitmap getFirstLevelBitmap(StoreVirtualItem vi){

		String filename = new StringBuilder().append(vi.getStoreVisibleId()).append("_").append(vi.getCategorVisibleId()).append("_").append(vi.getVirtualItemId()).append("_").append("thumb").toString();

		Bitmap bitmap = firstLevelBitmapHashMap.get(filename); 
		if(bitmap==null || bitmap.isRecycled()){
			if(vi.isLocal()){
				bitmap = TextureManager.getInstance().getNonCachedBitmap(vi, "store");
				firstLevelBitmapHashMap.put(filename, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * With no entry in the map, a bitmap already in TextureManager's cache is returned without
	 * being stored here, so clearing this map never unregisters it. Otherwise a non-cached bitmap
	 * is loaded and stored if usable. A recycled entry is not reloaded and is returned as it is.
	 */
	private Bitmap getSecondLevelBitmap(StoreVirtualItem vi,String bitmapName){

		String filename = new StringBuilder().append(vi.getStoreVisibleId()).append("_").append(vi.getCategorVisibleId()).append("_").append(vi.getVirtualItemId()).append("_").append("thumb").toString();

		Bitmap bitmap = secondLevelBitmapHashMap.get(filename); 
		if(bitmap==null || bitmap.isRecycled()){

			if(bitmap==null){
				if(TextureManager.getInstance().isCached(vi,bitmapName)){

					bitmap = TextureManager.getInstance().getBitmap(vi, bitmapName);	
					return bitmap;
				}

				bitmap = TextureManager.getInstance().getNonCachedBitmap(vi, bitmapName);
			}

			if(bitmap!=null && !bitmap.isRecycled()){

				secondLevelBitmapHashMap.put(filename, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Empties both caches first, while the map entries still exist to unregister, and then drops
	 * all view references.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		clearFirstLevelBitmapHashMap();
		clearSecondLevelBitmapHashMap();
		destroyAllViews();
	}

	/**
	 * Back key, only on key down: from the main list it closes the popup and opens the option
	 * menu, and from details it restores the main list. It returns true for every key and action,
	 * so the dialog's default back handling never runs.
	 */
	private final DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if(keyCode ==  KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){

				if(trophiesListView.getVisibility()==View.VISIBLE){

					hide();
					OptionMenuPopup.getInstance().show();
				}else if(trophyDetailsListView.getVisibility()==View.VISIBLE){

					if(trophyDetailsListView!=null)	{

						trophyDetailsListView.setVisibility(View.GONE);
						trophyDetailsListView.setAdapter(null);
					}

					// Leaving details frees their bitmaps before setAdapter rebuilds the main
					// list.
					clearSecondLevelBitmapHashMap();
					if(backButton!=null){
						backButton.setEnabled(true);
						backButton.setVisibility(View.VISIBLE);
					}

					if(trophiesListView!=null){

						trophiesListView.setVisibility(View.VISIBLE);
					}
					
					hideHeadingShowName(true);
					
					setAdapter();
				}
			}
			return true;
		}
	};

	/**
	 * The fish section of the main list. fishmap maps each row view to the position it was last
	 * bound to. The click listener uses it to find which fish was tapped, and it is rewritten on
	 * every bind, so recycled views map to their current position.
	 */
	class AllbreedableFishes extends BaseAdapter {

		private ArrayList<StoreVirtualItem> fishesList = null;
		private HashMap<View, Integer> fishmap = new HashMap<View, Integer>();

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(fishmap.containsKey(v)){

					if(backButton!=null){
						backButton.setEnabled(true);
						backButton.setVisibility(View.VISIBLE);
					}
					int index = fishmap.get(v);
					String fishname = fishes.get(index).getName();
					StoreVirtualItem vi = fishes.get(index);

					// breedFish must be loaded before its size is read below and before
					// BreedableFishes is created, since that adapter reads it directly.
					populateBreededFish(vi);

					if(trophyName!=null){

						trophyName.setText(fishname);
					}
					int unlocked = tellCount(""+vi.getVirtualItemId());

					if(trophyInfo!=null){

						// For example, 3 unlocked out of 8 bred results reads "(3/8) " followed by
						// the localized "unlocked" message.
						trophyInfo.setText("(" +  unlocked + "/"+ breedFish.size() + ") " + GapiConfig.getInstance().getMsgById("unlocked"));
					}

					hideHeadingShowName(false);

					if(trophyDetailsListView!=null){

						trophyDetailsListView.setVisibility(View.VISIBLE);
					}
					BreedableFishes breedableFishes = new BreedableFishes(vi);

					if(trophyDetailsListView!=null){

						trophyDetailsListView.setAdapter(breedableFishes);
					}
					trophyDetailsListView.setSelection(20);
					hideHeadingShowName(false);
					if(trophiesListView!=null){
						trophiesListView.setAdapter(null);
						trophiesListView.setVisibility(View.GONE);
					}

					// The main-list thumbnails are freed after that list has been hidden.
					clearFirstLevelBitmapHashMap();
				}
			}
		};

		public AllbreedableFishes(ArrayList<StoreVirtualItem> fishes) {
			this.fishesList = fishes;
		}

		@Override
		public int getCount() {
			// Yields 0 for a null list as well as an empty one.
			return fishesList == null ||  fishesList.size() == 0 ? 0 : fishesList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			AllbreedableFishesViewHolder fishesViewHolder;
			if (convertView == null) {  // if it's not recycled, initialize some attributes

				convertView = layoutInflater.inflate(R.layout.allbreedablelist, (ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
				fishesViewHolder = new AllbreedableFishesViewHolder();

				fishesViewHolder.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.linearLayout);
				fishesViewHolder.allBreedAbleIconLayout= (RelativeLayout)convertView.findViewById(R.id.LinearLayout02);
				fishesViewHolder.backgroundLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("virtual_row_background")));
				fishesViewHolder.fishInfoText= (TextView)convertView.findViewById(R.id.fishinfo);
				convertView.setTag(fishesViewHolder);

			}else{
				fishesViewHolder = (AllbreedableFishesViewHolder)convertView.getTag();
			}

			StoreVirtualItem vi = fishesList.get(position);
			int unlocked = tellCount(""+vi.getVirtualItemId());

			// Fish in the event plan take their total from EventManager. The others use the list
			// size minus one, so a list of 10 fish shows "/9".
			if(EventManager.getInstance().isPartOfEventPlan(vi.getVisible_id(), 5) ){

				fishesViewHolder.fishInfoText.setText("(" + unlocked + "/" +  EventManager.getInstance().getCountOfBreedingResults() + ") " + GapiConfig.getInstance().getMsgById("unlocked"));
			}else{

				fishesViewHolder.fishInfoText.setText("("+unlocked+"/" + (fishesList.size()-1) +") "+ GapiConfig.getInstance().getMsgById("unlocked"));
			}

			// A new image view with id 1 replaces the old one on each bind. A late thumbnail
			// callback for a previous position then draws into a view that is no longer in this
			// row.
			if(fishesViewHolder.allBreedAbleIconLayout.findViewById(1)!=null){
				ImageView imageView = (ImageView)fishesViewHolder.allBreedAbleIconLayout.findViewById(1);
				fishesViewHolder.allBreedAbleIconLayout.removeView(imageView);
			}

			ImageView imageView = new ImageView(BaseActivity.getContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setId(1);
			fishesViewHolder.allBreedAbleIconLayout.addView(imageView);   

			if(fishesViewHolder.allBreedAbleIconLayout.findViewById(2)!=null){
				ProgressBar iconSpinner = (ProgressBar)fishesViewHolder.allBreedAbleIconLayout.findViewById(2);
				fishesViewHolder.allBreedAbleIconLayout.removeView(iconSpinner);
			}

			ProgressBar iconSpinner = new ProgressBar(BaseActivity.getContext());
			iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			iconSpinner.setPadding(5, 5, 5, 5);
			iconSpinner.setId(2);
			fishesViewHolder.allBreedAbleIconLayout.addView(iconSpinner); 

			Bitmap bitmap = getFirstLevelBitmap(vi);

			if(bitmap!=null && !bitmap.isRecycled()){

				iconSpinner.setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap);
			}else{

				iconSpinner.setVisibility(View.VISIBLE);
				// The listener hides the spinner and, on success, stores the bitmap in the
				// first-level map for later binds.
				Gapi.getInstance().fetchStoreTumbnailPath(new TapFishStoreItemIconListener(imageView, iconSpinner, 0),vi);			
			}

			TextView fishnametxt= (TextView)convertView.findViewById(R.id.fishname);
			fishnametxt.setText(fishesList.get(position).getName());

			// Rebinding a recycled view overwrites its old position, so taps resolve to the fish
			// currently shown.
			fishmap.put(convertView, position);

			convertView.setOnClickListener(clickListener);

			return convertView;
		}
	}

	/**
	 * Shows the offspring in breedFish. The constructor argument is not kept, so the content
	 * depends only on the latest populateBreededFish call.
	 */
	class BreedableFishes extends BaseAdapter {

		public BreedableFishes(StoreVirtualItem Data){
		}

		@Override
		public int getCount() {
			return breedFish == null ||  breedFish.size() == 0 ? 0 : breedFish.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			BreedableFishesViewHolder fishesViewHolder;
			if (convertView == null) {  // if it's not recycled, initialize some attributes

				convertView = layoutInflater.inflate(R.layout.unlocked_breededfish, (ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
				fishesViewHolder = new BreedableFishesViewHolder();

				fishesViewHolder.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.linearLayout);
				fishesViewHolder.breedAbleIconLayout= (RelativeLayout)convertView.findViewById(R.id.LinearLayout02);

				fishesViewHolder.backgroundLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("virtual_row_background")));
				fishesViewHolder.fishnametxt = (TextView)convertView.findViewById(R.id.fishname);
				fishesViewHolder.fishinfotxt = (TextView)convertView.findViewById(R.id.fishinfo);
				fishesViewHolder.btnNext = (Button)convertView.findViewById(R.id.Button01);

				convertView.setTag(fishesViewHolder);
			}else{
				fishesViewHolder = (BreedableFishesViewHolder)convertView.getTag();
			}

			boolean lockFlag = false;
			// Each breeded entry wraps its StoreVirtualItem as the model, and parent ids are
			// parsed from strings as ints.
			StoreVirtualItem vi = (StoreVirtualItem) breedFish.get(position).getModel();
			StoreVirtualItem parentx =null,parenty=null;

			int virtualItemsId = Integer.parseInt(vi.getParentX());
			parentx = TapFishUtil.getFishVirtualItemByID((short)virtualItemsId);
			virtualItemsId = Integer.parseInt(vi.getParentY());
			parenty = TapFishUtil.getFishVirtualItemByID((short)virtualItemsId);

			String childId = ""+vi.getVisible_id(); 

			if(fishesViewHolder.breedAbleIconLayout.findViewById(1)!=null){
				ImageView imageView = (ImageView)fishesViewHolder.breedAbleIconLayout.findViewById(1);
				fishesViewHolder.breedAbleIconLayout.removeView(imageView);
			}

			ImageView imageView = new ImageView(BaseActivity.getContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setId(1);
			fishesViewHolder.breedAbleIconLayout.addView(imageView);   

			if(fishesViewHolder.breedAbleIconLayout.findViewById(2)!=null){
				ProgressBar iconSpinner = (ProgressBar)fishesViewHolder.breedAbleIconLayout.findViewById(2);
				fishesViewHolder.breedAbleIconLayout.removeView(iconSpinner);
			}

			ProgressBar iconSpinner = new ProgressBar(BaseActivity.getContext());
			iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			iconSpinner.setPadding(5, 5, 5, 5);
			iconSpinner.setId(2);
			fishesViewHolder.breedAbleIconLayout.addView(iconSpinner); 

			// A bred child keeps its spinner and an empty image until the !lockFlag block below
			// loads its bitmap. An unbred child shows breedlock instead and skips that block.
			boolean isFishBred  = isfishBred(childId);

			if(isFishBred){

				GapiLog.i("trophy", "resultant item not found");
				imageView.setImageBitmap(null);	
			}else{

				try{
					Bitmap bitmap = TextureManager.getInstance().getBitmap("breedlock");
					iconSpinner.setVisibility(View.GONE);
					if(bitmap!=null && !bitmap.isRecycled()){

						imageView.setImageBitmap(bitmap);
					}
					lockFlag = true;
				}catch (Exception e) {

					GapiLog.e("getView(BreedableFishes)",e);
					GapiLog.e(getClass().getName(), e);
				}
				GapiLog.i("trophy", "Locked item");
			}

			fishesViewHolder.btnNext.setVisibility(View.GONE);

			fishesViewHolder.fishnametxt.setText(vi.getName());


			if(parentx!=null && parenty!=null ){

				// For 24 hours or more, the localized pieces are joined. For example, 30 hours
				// gives fishAdultText plus " 1 " + fishDay plus " 6 " + fishHours.
				if(vi.getTimeAdulthood()>=24){

					int dayCount = vi.getTimeAdulthood()/24;
					int hourCount = vi.getTimeAdulthood()%24;

					String adultTime =	fishAdultText;
					if(dayCount>0){

						adultTime += dayCount==1?" "+dayCount+" "+fishDay:" "+dayCount+" "+fishDays;
					}

					if(hourCount>0){

						adultTime += hourCount==1?" "+hourCount+" "+fishHour:" "+hourCount+" "+fishHours;
					}

					String parentX = parentx.getName();
					String	parentY = parenty.getName();

					String details = "Breed "+parentX + " & " + parentY +" " + "\n" +adultTime+" " + "\n"+
							GapiConfig.getInstance().getMsgById("sell_for")+" "+ vi.getSellingPrice()+" "+"coins";

					fishesViewHolder.fishinfotxt.setText(details);
				}else{

					String parentX = parentx.getName();
					String	parentY = parenty.getName();
					fishesViewHolder.fishinfotxt.setText("Breed "+parentX + " & " + parentY +" " + "\n" +GapiConfig.getInstance().getMsgById("adult_in")+" "+vi.getTimeAdulthood() +" "+GapiConfig.getInstance().getMsgById("hours")+" " + "\n"+
							GapiConfig.getInstance().getMsgById("sell_for")+" "+ vi.getSellingPrice()+" "+"coins");
				}
			}else{

				fishesViewHolder.fishinfotxt.setText(GapiConfig.getInstance().getMsgById("not_found"));
			}

			if(!lockFlag){

				iconSpinner.setVisibility(View.GONE);
				try{
					iconSpinner.setVisibility(View.GONE);
					StoreResourceModel resource =  vi.getResourceForType("default_zip");

					// The path is the download folder plus the default_zip resource id with "$"
					// removed. If no file exists there, the path is emptied before
					// getSecondLevelBitmap looks up the bitmap named "1".
					String pathofVI = "data/data/com.zaldano.dreamfishseasons/download/"+ resource.getId().replace("$", "");  
					File file = new File(pathofVI);
					if(file.exists()){
						vi.setPath(pathofVI);
					}else{
						vi.setPath("");	
					}

					String bitmapName= "1";
					Bitmap bitmap = getSecondLevelBitmap(vi, bitmapName);

					if(bitmap!=null && !bitmap.isRecycled()){
						imageView.setImageBitmap(bitmap);
						GapiLog.i("trophy", "setting bitmap from hashmap item local");
					}else{

						imageView.setImageBitmap(null);
					}

				}catch (Exception e) {

					GapiLog.e("getView(BreedableFishes)",e);
					GapiLog.e(getClass().getName(), e);
				}
			}

			return convertView;
		}
	}

	private  class BreedableFishesViewHolder {
		RelativeLayout backgroundLayout;
		RelativeLayout breedAbleIconLayout;
		TextView fishnametxt;
		TextView fishinfotxt;
		Button btnNext;
	}

	/**
	 * Refreshes the adapter it was given after each single download success or failure. Each
	 * refresh rebinds the visible rows, which then read the newly available bitmaps.
	 */
	public class TapFishTrophyDetailsIconListener implements MultiResourceDownloadListener{

		private BaseAdapter m_adapter = null;

		public TapFishTrophyDetailsIconListener(BaseAdapter adapter) {

			m_adapter = adapter;
		}

		@Override
		public void onDownloadingStart() {
		}

		@Override
		public void onTotalProgress(int downloadedBytes) {

		}

		@Override
		public void onSuccess(IStoreModel storeItemModel) {
			m_adapter.notifyDataSetChanged();
		}

		@Override
		public void onFail(IStoreModel storeItemModel, Constants.StatusType statusType, String errorType) {
			m_adapter.notifyDataSetChanged();	
		}

		@Override
		public void onDownloadingFinished(int totalRequestCount,int totalSuccessCount) {
			
			
		}
		
	}
	
	/**
	 * Draws a fetched thumbnail into the given image view and hides the spinner. rowNum is not
	 * stored. Store items are also put into the first-level map, under the key getFirstLevelBitmap
	 * builds, so the next bind finds them without fetching.
	 */
	public class TapFishStoreItemIconListener implements StoreItemIconListener{

		ImageView iconImage = null;
		ProgressBar iconSpinner = null;

		public TapFishStoreItemIconListener(ImageView img,ProgressBar pb, int rowNum){

			iconImage = img; 
			iconSpinner = pb; 
		}

		@Override
		public void onDownoadingStart() {

			if(null!=iconSpinner){
				iconSpinner.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onError(Constants.StatusType status,String errorDesc) {

			// While DownloadManager reports the downloads cancelled, errors leave the views as
			// they are.
			if(!DownloadManager.canceldownLoad) {

				if (null != iconSpinner) {
					iconSpinner.setVisibility(View.GONE);
				}
				if (null != iconImage) {

					iconImage.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onSuccess(IStoreModel stm, Bitmap bitmap) {

			if(null!=iconSpinner){
				iconSpinner.setVisibility(View.GONE);
			}

			// The spinner is hidden even when downloads were cancelled, but the image is set only
			// when they were not.
			if(!DownloadManager.canceldownLoad) {

				if (null != iconImage && null != bitmap) {

					if (stm instanceof StoreVirtualItem) {

						iconImage.setImageBitmap(bitmap);
						iconImage.setVisibility(View.VISIBLE);
						if (null != iconSpinner) {
							iconSpinner.setVisibility(View.GONE);
						}

						StoreVirtualItem vi = (StoreVirtualItem) stm;

						String filename = new StringBuilder().append(vi.getStoreVisibleId()).append("_").append(vi.getCategorVisibleId()).append("_").append(vi.getVirtualItemId()).append("_").append("thumb").toString();
						firstLevelBitmapHashMap.put(filename, bitmap);
					} else if (stm instanceof StoreCategoryModel) {

						iconImage.setImageBitmap(bitmap);
						iconImage.setVisibility(View.VISIBLE);
						if (null != iconSpinner) {
							iconSpinner.setVisibility(View.GONE);
						}
					} else {

						iconImage.setImageBitmap(bitmap);
						iconImage.setVisibility(View.VISIBLE);
						if (null != iconSpinner) {
							iconSpinner.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	private  boolean isTrophyClaimed(TrophyModel trophyModel){

		// This helper and the three after it delegate to trophiesInformation. When it is null, as
		// after a cancel, they give false, or 0 for the count.
		return (trophiesInformation!=null ? trophiesInformation.isTrophyClaimed(trophyModel):false);
	}

	private  boolean isTrophyRecordExist(TrophyModel trophyModel){

		return (trophiesInformation!=null ? trophiesInformation.isTrophyRecordExist(trophyModel):false);
	}

	private  boolean isTrophyUnlock(TrophyModel trophyModel){

		return (trophiesInformation!=null ? trophiesInformation.isTrophyUnlock(trophyModel):false);
	}

	private  int getBoughtItemsCount(TrophyModel trophyModel){

		return (trophiesInformation!=null ? trophiesInformation.getBoughtItemsCount(trophyModel):0);
	}

	public  boolean isfishBred(String fishVisibleId){

		return (trophiesInformation!=null ? trophiesInformation.isfishBred(fishVisibleId):false);
	}




	/**
	 * 
	 * Trophy View Destroy Fields.
	 */
	private void destroyAllViews(){

		// Nulls every widget reference so the dialog's views can be released. After this, show
		// must run again before the view is reused, and hide does nothing because trophyDialog is
		// null.
		trophyDialog = null;
		backButton    = null;
		closeButton   = null;
		trophiesListView = null;
		trophyDetailsListView = null;
		layoutInflater  = null;
		trophiesAdapter = null;
		notAvailable = null;
		downloadProgressLayout = null;
		view = null;
		trophyName = null;
		trophyInfo = null;
		trophyMainText = null;
		otherButton  = null; 
		ourButton = null;
	}

	private View.OnClickListener	buttoncloseclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Goes through hide, so closing runs the same cancel cleanup as the back key.
			hide();
		}
	};
	private View.OnClickListener backButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Same two-level behaviour as the back key: from the main list it closes the popup and
			// opens the option menu, and from details it returns to the main list.
			if(trophiesListView.getVisibility() ==  View.VISIBLE){

				hide();
				OptionMenuPopup.getInstance().show();
			}else if(trophyDetailsListView.getVisibility() == View.VISIBLE){

				if(backButton!=null){
					backButton.setEnabled(true);
					backButton.setVisibility(View.VISIBLE);
				}

				if(trophyDetailsListView != null) {

					trophyDetailsListView.setVisibility(View.GONE);
					trophyDetailsListView.setAdapter(null);
				}

				if(trophiesListView!=null){
					trophiesListView.setVisibility(View.VISIBLE);
				}

				hideHeadingShowName(true);
				clearSecondLevelBitmapHashMap();
				setAdapter();
			}
		}
	};
	private View.OnClickListener newlistener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0)
		{
			// Frees the textures and both caches before TrophyContainer switches to its screen 2.
			// The dialog itself is not cancelled here.
			releaseCachedResources();
			clearFirstLevelBitmapHashMap();
			clearSecondLevelBitmapHashMap();
			TrophyContainer.getInstance().show(2);
		}
	};

	/**
	 * Follows a remote reward download. The progress layout is shown on start and hidden on every
	 * outcome. On success, a null path becomes "", and the reward is claimed only when
	 * doesAllResourcesExists confirms every bitmap. Otherwise the image-not-found dialog is shown.
	 */
	private final class trophyRewardDownloadListener implements StoreItemListener{

		private TrophyModel currenttrophyModel = null;
		private View view = null;

		public trophyRewardDownloadListener(TrophyModel trophyModel, View v){
			currenttrophyModel = trophyModel;
			this.view = v;
		}

		@Override
		public void onSuccess(IStoreItemModel storeItemModel, String path) {

			if(downloadProgressLayout!=null){
				downloadProgressLayout.setVisibility(View.GONE);
			}

			StoreVirtualItem vi = (StoreVirtualItem)storeItemModel;

			path = path == null? "" : path;
			
			vi.setPath(path);

			if(doesAllResourcesExists(vi))
			{
				claimViReward(currenttrophyModel, vi);
				addRecordToDB(currenttrophyModel);
			}else{

				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("image_not_found"), "", GapiConfig.getInstance().getMsgById("ok"),"", true, false, imageNotFoundNotification);
			}
		}

		@Override
		public void onFail(IStoreItemModel storeItemModel, Constants.StatusType statusType, String errorType) {

			DialogManager.getInstance().show("Your Reward could not be Downloaded. Please Try Again.", "", GapiConfig.getInstance().getMsgById("ok"),"", true, false, imageNotFoundNotification);

			if(downloadProgressLayout!=null){
				downloadProgressLayout.setVisibility(View.GONE);
			}

			if(view!=null){
				view.setEnabled(true);
			}
		}

		@Override
		public void onDownloadingStart() {

			if(downloadProgressLayout!=null){
				downloadProgressLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onCancel() {

			if(downloadProgressLayout!=null){
				downloadProgressLayout.setVisibility(View.GONE);
			}

			if(view!=null){
				view.setEnabled(true);
			}
		}
	}

	/**
	 * Both OK and cancel only close the DialogManager dialog and leave the trophy popup open.
	 */
	DialogNotification imageNotFoundNotification = new DialogNotification() {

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
