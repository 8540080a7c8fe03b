/*
 * Shows a modal dialog that lists one quest's rewards twice: once as a strip of icons and once as
 * detail rows that each pair an icon with a message. A single lazily created instance inflates the
 * layout and builds the dialog once, and every later call to show reuses them. show blocks game
 * operations, fills both lists and opens the dialog. Each way of closing it ends in onDismiss,
 * which empties both lists, releases the cached icons and turns game operations back on. Both list
 * builders share the name-keyed bitmap map, so an icon loaded while building the strip can be
 * reused in the detail rows.
 */
package com.zaldano.dreamfishseasons.quest.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.model.TFQuestReward;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as the listener for its own close buttons and for the dialog's key and dismiss events, so
 * all closing paths are handled in this class.
 */
public class QuestRewardListUI implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener
{
	/**
	 * Created on the first getInstance call and kept afterwards, so the views and dialog below are
	 * built only once.
	 */
	private static QuestRewardListUI instance 						= null;
	private Dialog questRewardListDialog 							= null;
	
	private LayoutInflater layoutInflater 							= null;
	private View view 												= null;
	
	private TextView questHeader 									= null;
	private Button questRewardUICloseButton 						= null;
	private Button questRewardUIBottomCloseButton 					= null;
	private LinearLayout rewardListLayout 							= null;
	private LinearLayout rewardDetailsList							= null;
	
 	private Gapi gapi 												= null;
 	/**
 	 * Icon cache keyed either by a virtual item's name or by a fixed texture name such as
 	 * "reward_coins"; it is filled while the lists are built and emptied on dismiss after each
 	 * bitmap is unregistered.
 	 */
 	private HashMap<String, Bitmap> bitmaps  						= null;
	
	private QuestRewardListUI()
	{
		layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(BaseActivity.getContext().LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.quest_rewardlist, (ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
		gapi = Gapi.getInstance();
		
		// The key and dismiss listeners point back to this object, so the back key reaches onKey
		// and every dismissal reaches onDismiss.
		questRewardListDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent_no_animation);
		questRewardListDialog.setContentView(view);
		questRewardListDialog.setOnKeyListener(this);
		questRewardListDialog.setOnDismissListener(this);
		bitmaps = new HashMap<String, Bitmap>();
		
		questHeader = (TextView)view.findViewById(R.id.questHeader);
		questRewardUICloseButton = (Button)view.findViewById(R.id.questRewardUICloseButton);
		questRewardUIBottomCloseButton = (Button)view.findViewById(R.id.questRewardUIBottomCloseButton);
		rewardListLayout = (LinearLayout)view.findViewById(R.id.rewardListLayout);
		rewardDetailsList = (LinearLayout)view.findViewById(R.id.rewardsDetailsList);
		
		
		new GameUIManager().setTypeFace(questRewardUIBottomCloseButton, 0);
		
		questRewardUICloseButton.setOnClickListener(this);
		questRewardUIBottomCloseButton.setOnClickListener(this);
	}
		
	/**
	 * The first call runs the constructor, which needs the activity context and its content to
	 * already exist.
	 */
	public static QuestRewardListUI getInstance()
	{
		if(instance == null)
		{
			instance = new QuestRewardListUI();
		}

		return instance;
	}
	
	/**
	 * The order matters: operations are disabled here and re-enabled only in onDismiss. The icon
	 * strip is built before the details, so a fixed texture loaded for a coin reward in the first
	 * pass is found in the map and reused in the second.
	 */
	public void show(TFQuestStoreItem questRewardItem)
	{
		TapFishUtil.callSystemGCAndFinalization();
		TapFishActivity.getActivity().DisableAllOperations();
		
		questHeader.setText(questRewardItem.questName());
		
		loadRewardIcons(questRewardItem.rewardList());
		showRewardDetails(questRewardItem.rewardList());
		
		questRewardListDialog.show();
	}
	
	/**
	 * Inflates one quest_container per reward after clearing old rows, so an empty list gives an
	 * empty strip. A reward whose type matches none of the five branches keeps the layout's
	 * default image and progress bar.
	 */
	private void loadRewardIcons(ArrayList<TFQuestReward> rewards)
	{	
		this.rewardListLayout.removeAllViews();
		
		LayoutInflater inflater =  (LayoutInflater)BaseActivity.getContext().getSystemService(BaseActivity.getContext().LAYOUT_INFLATER_SERVICE);
	
		for(TFQuestReward reward : rewards)
		{
			final View view = inflater.inflate(R.layout.quest_container, null);
			final ImageView questImage = (ImageView) view.findViewById(R.id.quest_image);
			final ProgressBar questProgressBar	= (ProgressBar) view.findViewById(R.id.questIconProgressBar);
			
			if(reward.getRewardType() == TFQuestUtil.kRewardType.REWARD_VIRTUAL_ITEM)
			{
				final StoreVirtualItem virtualItem = reward.getRewardItem();
				Bitmap bitmap = bitmaps.get(virtualItem.getName());						
					
				// A missing or recycled icon is requested through downloadStoreItemIcon, which
				// gets the image view and progress bar; the listener only caches the result. On
				// failure nothing is cached, so the next build asks again.
				if(null == bitmap || bitmap.isRecycled())
				{
					TapFishUtil.downloadStoreItemIcon(virtualItem, "store", questImage, questProgressBar, new TFStoreItemIconListener() 
					{						
						@Override
						public void onSuccess(StoreVirtualItem virtualItem, Bitmap icon) 
						{
							bitmaps.put(virtualItem.getName(), icon);
						}
						
						@Override
						public void onFailure() {}
					});
				}
				else
				{
					questImage.setImageBitmap(bitmap);
					
					questProgressBar.setVisibility(View.GONE);
				}
			}
			else if(reward.getRewardType() == TFQuestUtil.kRewardType.REWARD_BUCKS)
			{
				// Fixed textures load synchronously, so the progress bar is hidden at once instead
				// of waiting on a callback.
				questProgressBar.setVisibility(View.GONE);
				
				Bitmap bitmap = bitmaps.get("reward_bucks");
				
				if(null == bitmap || bitmap.isRecycled())
				{
					// The texture is fetched uncached and stored in the map, which lets
					// clearImageBitmapHashMap unregister it on dismiss.
					bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_bucks");
					
					bitmaps.put("reward_bucks", bitmap);
				}
				
				questImage.setImageBitmap(bitmap);
			}
			else if(reward.getRewardType() == TFQuestUtil.kRewardType.REWARD_COINS)
			{
				questProgressBar.setVisibility(View.GONE);
				
				Bitmap bitmap = bitmaps.get("reward_coins");
				
				if(null == bitmap || bitmap.isRecycled())
				{
					bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_coins");
					
					bitmaps.put("reward_coins", bitmap);
				}
				
				questImage.setImageBitmap(bitmap);
			}
			else if(reward.getRewardType() == TFQuestUtil.kRewardType.REWARD_XP)
			{
				questProgressBar.setVisibility(View.GONE);
				
				Bitmap bitmap = bitmaps.get("reward_xp");
				
				if(null == bitmap || bitmap.isRecycled())
				{
					bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_xp");
					
					bitmaps.put("reward_xp", bitmap);
				}
				
				questImage.setImageBitmap(bitmap);
			}
			else if(reward.getRewardType() == TFQuestUtil.kRewardType.REWARD_EVENT_PTS)
			{
				questProgressBar.setVisibility(View.GONE);
				
				Bitmap bitmap = bitmaps.get("reward_event_points_1");
				
				if(null == bitmap || bitmap.isRecycled())
				{
					bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_event_points_1");
					
					bitmaps.put("reward_event_points_1", bitmap);
				}
				
				questImage.setImageBitmap(bitmap);
			}				 
			
			rewardListLayout.addView(view);
		}
	}
	
	/**
	 * Builds one detail row per reward using the same cache-or-load icon logic as loadRewardIcons,
	 * and adds a message that depends on the reward type.
	 */
	private void showRewardDetails(ArrayList<TFQuestReward> rewards)
	{
		rewardDetailsList.removeAllViews();
		
		LayoutInflater inflater =  (LayoutInflater)BaseActivity.getContext().getSystemService(BaseActivity.getContext().LAYOUT_INFLATER_SERVICE);
		
		for(TFQuestReward reward : rewards)
		{
			final View view = inflater.inflate(R.layout.quest_rewardlist_container, null);
		
			final ImageView questImage 			= (ImageView) view.findViewById(R.id.rewardImage);
			final ProgressBar questProgressBar 	= (ProgressBar) view.findViewById(R.id.questProgressBar);
			final TextView questMessageView   	= (TextView)view.findViewById(R.id.rewardDetailMessage);
			
			if(reward.getRewardType() == TFQuestUtil.kRewardType.REWARD_VIRTUAL_ITEM)
			{
				final StoreVirtualItem virtualItem = reward.getRewardItem();
				Bitmap bitmap = bitmaps.get(virtualItem.getName());
				
				// If the strip's download has not yet finished and been cached, a second download
				// is started for this row's image view.
				if(null == bitmap || bitmap.isRecycled())
				{	
					TapFishUtil.downloadStoreItemIcon(virtualItem, "store", questImage, questProgressBar, new TFStoreItemIconListener() 
					{						
						@Override
						public void onSuccess(StoreVirtualItem virtualItem, Bitmap icon) 
						{
							bitmaps.put(virtualItem.getName(), icon);
						}
						
						@Override
						public void onFailure() {}
					});
				}
				else
				{
					questProgressBar.setVisibility(View.GONE);
					
					questImage.setImageBitmap(bitmap);
				}
				
				// A value of 1 reports the item as placed in the tank and 2 as placed in the
				// inventory; any other value leaves the layout's default message text.
				if(reward.getIsRewarded() == 1)
				{
					questMessageView.setText(virtualItem.getName() + " moved to tank!");
				}
				else if(reward.getIsRewarded() == 2)
				{
					questMessageView.setText(virtualItem.getName() + " moved to inventory!");
				}
			}
			else if(reward.getRewardType() == TFQuestUtil.kRewardType.REWARD_BUCKS)
			{
				// The reward value is concatenated into the text, so a value of 50 reads "You have
				// received 50 Fish Bucks!".
				questMessageView.setText("You have received " + reward.getRewardValue() + " Fish Bucks!");
				
				questProgressBar.setVisibility(View.GONE);
				
				Bitmap bitmap = bitmaps.get("reward_bucks");
				
				if(null == bitmap || bitmap.isRecycled())
				{
					bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_bucks");
					
					bitmaps.put("reward_bucks", bitmap);
				}
				
				questImage.setImageBitmap(bitmap);
			}
			else if(reward.getRewardType() == TFQuestUtil.kRewardType.REWARD_COINS)
			{
				questMessageView.setText("You have received " + reward.getRewardValue() + " Coins!");
				
				questProgressBar.setVisibility(View.GONE);
				
				Bitmap bitmap = bitmaps.get("reward_coins");
				
				if(null == bitmap || bitmap.isRecycled())
				{
					bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_coins");
					
					bitmaps.put("reward_coins", bitmap);
				}
				
				questImage.setImageBitmap(bitmap);
			}
			else if(reward.getRewardType() == TFQuestUtil.kRewardType.REWARD_XP)
			{
				questMessageView.setText("You have received " + reward.getRewardValue() + " Xp!");
				
				questProgressBar.setVisibility(View.GONE);
				
				Bitmap bitmap = bitmaps.get("reward_xp");
				
				if(null == bitmap || bitmap.isRecycled())
				{
					bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_xp");
					
					bitmaps.put("reward_xp", bitmap);
				}
				
				questImage.setImageBitmap(bitmap);
			}
			else if(reward.getRewardType() == TFQuestUtil.kRewardType.REWARD_EVENT_PTS)
			{
				questMessageView.setText("You have received " + reward.getRewardValue() + " Event points!");
				
				questProgressBar.setVisibility(View.GONE);
				
				Bitmap bitmap = bitmaps.get("reward_event_points_1");
				
				if(null == bitmap || bitmap.isRecycled())
				{
					bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_event_points_1");
					
					bitmaps.put("reward_event_points_1", bitmap);
				}
				
				questImage.setImageBitmap(bitmap);
			}
				
			rewardDetailsList.addView(view);
		}
	}
		
	/**
	 * cancel closes the dialog, and the dialog's dismiss listener then runs onDismiss, so cleanup
	 * is not repeated here.
	 */
	private void hide()
	{
		if(questRewardListDialog != null)
			questRewardListDialog.cancel();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{	
		// Undoes what show set up: clears the rows, releases the cached icons and re-enables the
		// operations that show disabled.
		rewardListLayout.removeAllViews();
		rewardDetailsList.removeAllViews();
		clearImageBitmapHashMap();
		
		TapFishActivity.getActivity().EnableAllOperations();
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		// Only the key-down of back is handled while the dialog shows. The matching key-up arrives
		// after hide has closed the dialog, so it fails the isShowing test and returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && questRewardListDialog.isShowing()) 
		{	
			hide();
			
			return true;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) 
	{
		// The switch has no cases, so every click, from either close button, only hides the
		// dialog.
		int id = v.getId();
		
		hide();
		
		switch(id)
		{	
			default: break;
		}
	}
	
	/**
	 * Each cached bitmap is unregistered from TextureManager before the map is cleared, so the
	 * next show has to load its icons again.
	 */
	private void clearImageBitmapHashMap()
	{
		if(bitmaps != null)
		{
			Bitmap bitmap = null;
			
			Iterator<String> itr = bitmaps.keySet().iterator();
			
			while(itr.hasNext())
			{
				String key = itr.next();
				
				bitmap = bitmaps.get(key);
				
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			
			bitmaps.clear();
			
			// Also asks Gapi to cancel its thumbnail fetching, but only when the map exists.
			if(gapi != null)
			{
				gapi.cancelFetchThumbnail();
			}
		}
	}
}
