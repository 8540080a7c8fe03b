/*
 * Builds a modal dialog that lists mini-game categories in a horizontal strip and starts the
 * chosen game once any missing resources have downloaded. The constructor inflates the layout on
 * the UI thread. show() disables game input, takes the category list from the minigame handler,
 * filters it through CategoryAdapter, adds one row per remaining category and then shows the
 * dialog. Tapping a row hides the popup and passes its category to miniGameStartButtonClick, which
 * queues downloads for items that have no files and opens the item select dialog when they
 * succeed. The close button re-enables input and hides the popup; any dismissal nulls the view
 * fields.
 */
package com.zaldano.dreamfishseasons.popup.minigames;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.minigame.MinigameHandler;
import com.zaldano.dreamfishseasons.puzzle.MiniGameItemSelectDialog;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MiniGamesPopUp implements View.OnClickListener
{
	private View view = null;
	private Button crossButton = null;
	private TextView titleText = null;
	private HorizontalScrollView miniGamesListView = null;
	private Dialog miniGamesDialog = null;
    /**
     * Maps each displayed category to its row view; setCategoryRowProperties fills it, and
     * initMiniGamesUI creates it empty, so it holds entries only after show() has built rows.
     */
    public HashMap<StoreCategoryModel, View> modelVewMap;

	/**
	 * Runs on every dismissal of the dialog, including the cancel() in hide(), so cleanup also
	 * happens when the dialog closes without the close button.
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
	{
		public void onDismiss(final DialogInterface dialog)
		{
			destroyAllObjects();
		}
	};
    /**
     * show() needs the fields set by initMiniGamesUI; runOnUiThread runs the runnable at once when
     * the caller is already on the UI thread, and otherwise posts it for later.
     */
    public MiniGamesPopUp()
    {
        TapFishActivity.getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                initMiniGamesUI();
            }
        });
    }

    public void initMiniGamesUI()
    {
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater)BaseActivity.getContext().getSystemService("layout_inflater");
        ViewGroup root = (ViewGroup)((Activity)BaseActivity.getContext()).findViewById(R.layout.game);
        int minigamesResId = R.layout.mini_games;
        this.view = inflater.inflate(minigamesResId, root);
        this.crossButton = ((Button)this.view.findViewById(R.id.miniGames_closeBtn));
        this.titleText = ((TextView)this.view.findViewById(R.id.TitleTextView));
        this.miniGamesListView = ((HorizontalScrollView)this.view.findViewById(R.id.miniGamesListView));

        GameUIManager GUIManager = new GameUIManager();
        GUIManager.setTypeFace(this.titleText ,0);
        this.titleText.setDrawingCacheEnabled(false);
        this.crossButton.setDrawingCacheEnabled(false);
        this.miniGamesListView.setDrawingCacheEnabled(false);
        if (this.view != null)
        {
            this.view.setDrawingCacheEnabled(false);
        }
        // The dialog gets the transparent style, and its content is sized to the ViewFactory
        // standard width and height before the view tree is scaled by the same factory.
        this.miniGamesDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
        this.crossButton.setOnClickListener(this);
        this.miniGamesDialog.setOnDismissListener(this.onDismissListener);
        this.miniGamesDialog.setContentView(this.view, new ViewGroup.LayoutParams((int)ViewFactory.getInstance().getStandardWidth(), (int)ViewFactory.getInstance().getStandardHeight()));
        ViewFactory.getInstance().scaleView(this.view);

        modelVewMap = new HashMap<StoreCategoryModel, View>();
    }
	/**
	 * Input is disabled only while the inflated view still exists, so the view must not have been
	 * cleared by destroyAllObjects. A null handler or a null category list leaves the strip empty,
	 * but the dialog is still shown.
	 */
	public void show()
	{
        if(view != null)
        {
            ((TapFishBaseActivity)BaseActivity.getContext()).DisableAllOperations();
        }

        final MinigameHandler minigameHandler = MinigameHandler.getInstance();
        if(minigameHandler != null)
        {
            ArrayList<StoreCategoryModel> miniGamesCatList = minigameHandler.getMinigameCategoryList();
            if(miniGamesCatList != null)
            {
                populateMiniGamesCategoryLayout(miniGamesCatList);
            }
        }
        this.miniGamesDialog.show();
        TapFishUtil.callSystemGCAndFinalization();

    }

    /**
     * Wraps each adapter row in its own LinearLayout with 30 pixels of left padding, so the rows
     * sit spaced apart in one horizontal container. A HorizontalScrollView accepts only one direct
     * child, so this runs once for each popup instance.
     */
    private void populateMiniGamesCategoryLayout(ArrayList<StoreCategoryModel> storeCat)
    {
        final CategoryAdapter catAdapter = new CategoryAdapter(storeCat);
        final LinearLayout layoutLinear =  new LinearLayout((TapFishBaseActivity)BaseActivity.getContext());
        layoutLinear.setHorizontalScrollBarEnabled(true);
        // Uses the adapter's filtered list rather than storeCat, so categories the adapter
        // rejected get no row.
        final int size = catAdapter.categoryList.size();


        for(int i=0; i<size; i++)
        {
            final LinearLayout layoutLinearChild =  new LinearLayout((TapFishBaseActivity)BaseActivity.getContext());

            layoutLinearChild.setPadding(30, 0, 0, 0);
            // Passing a null convertView makes getView inflate a new row for every position.
            layoutLinearChild.addView(catAdapter.getView(i, null, null));
            layoutLinear.addView(layoutLinearChild);

        }
        this.miniGamesListView.addView(layoutLinear);
        this.miniGamesListView.setVisibility(View.VISIBLE);
    }
	
	/**
	 * cancel() also fires onDismissListener, so destroyAllObjects runs twice here; it only nulls
	 * fields, so the repeat has no further effect.
	 */
	public void hide()
	{
		this.miniGamesDialog.cancel();
		destroyAllObjects();
	}
	/**
	 * Clears the title, close button and root view, but leaves the dialog and miniGamesListView
	 * set; the row click listener checks miniGamesListView, so it still proceeds after this runs.
	 */
	public void destroyAllObjects()
	{
        TapFishUtil.callSystemGCAndFinalization();
        this.titleText = null;
		this.crossButton = null;
		this.view = null;
	}
	/**
	 * Only the close button is handled. Input is re-enabled before hide(), because show() disabled
	 * it.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.miniGames_closeBtn:
			{
                ((TapFishBaseActivity)BaseActivity.getContext()).EnableAllOperations();
				hide();
				break;
			}
		}
	}
	/**
	 * Serves here only as a row factory. categoryList and counts are parallel lists: counts.get(i)
	 * holds the visible item count that the constructor computed for categoryList.get(i).
	 */
	class CategoryAdapter extends BaseAdapter
	{
		private ArrayList<StoreCategoryModel> categoryList = null;
	    /**
	     * Keeps the first row view created for each category.
	     */
	    private HashMap<IStoreModel, View> modelViewMap = new HashMap<IStoreModel, View>();
	    private ArrayList<Integer> counts = null;
        private ArrayList<StoreCategoryModel> storeCategoryList = null;

		public CategoryAdapter(ArrayList<StoreCategoryModel> storeCat)
		{
			this.categoryList = new ArrayList<StoreCategoryModel>();
            this.storeCategoryList = new ArrayList<StoreCategoryModel>();
			this.counts = new ArrayList<Integer>();
			this.storeCategoryList = storeCat;
			// A null argument leaves both lists empty, so getCount returns 0 and no rows are
			// built.
			if (this.storeCategoryList != null)
			{
				int size = this.storeCategoryList.size();
				for (int index =0 ;index< size; index++)
				{
					StoreCategoryModel currentCategory = this.storeCategoryList.get(index);
						// Categories with no item map are skipped before any visibility test.
						if ((currentCategory != null) && (currentCategory.items != null))
						{
							String dontShowInStore = currentCategory.getAttribute("_dont_show_in_store");
							String currentActivityName = ((Activity)BaseActivity.getContext()).getClass().getName();
							// Folklore categories only show in the folklore activity, others only outside it
							if ((!currentCategory.getName().equals("Folklore") || !currentActivityName.equals(TapFishActivity.class.getName())) && (currentCategory.getName().equals("Folklore") || !currentActivityName.equals(TapFishFolkloreActivity.class.getName())))
							{
								// A missing flag, or a flag equal to "0" in any case, means the
								// category is listed. It is kept if it has visible items, or if
								// its id is 1 or 4 and the data helper reports a stored virtual
								// item for it (item id -1). For example, a category with id 4, no
								// visible items and one stored item is kept with a count of 0.
								if ((dontShowInStore == null) || (dontShowInStore.equalsIgnoreCase("0")))
								{
									int catItemCount = countOfVisibleItems(currentCategory);
									if ((catItemCount > 0) || (((currentCategory.getVisible_id() == 1) || (currentCategory.getVisible_id() == 4)) && (TapFishDataHelper.getInstance().isVirtualItemPresent(currentCategory.getStore().getVisible_id(), currentCategory.getVisible_id(), -1))))
									{
										categoryList.add(currentCategory);
										counts.add(catItemCount);
									}
								}
								else
								{
									// A category with a hidden flag is kept only when all three
									// tests pass: its id is 1 or 4, a stored item exists for it,
									// and its visible count is above zero.
									if ((currentCategory.getVisible_id() != 1) && (currentCategory.getVisible_id() != 4))
										continue;
									if (!TapFishDataHelper.getInstance().isVirtualItemPresent(currentCategory.getStore().getVisible_id(), currentCategory.getVisible_id(), -1))
										continue;
									int catItemCount = countOfVisibleItems(currentCategory); 
									if (catItemCount > 0)
									{
										categoryList.add(currentCategory);
										counts.add(countOfVisibleItems(currentCategory));
									}
								}
							}
						}
				}
			}
		}

		public int getCount()
		{
			return this.categoryList != null ? this.categoryList.size() : 0;
		}

		public Object getItem(int position)
		{
			return null;
		}
		public long getItemId(int position)
		{
			return 0L;
		}
		/**
		 * Inflates the row layout by looking up the name "minigame_category" and scales it. The
		 * row is tagged with its position, and the count stored for that position is passed on, so
		 * visible items are not counted again.
		 */
		public View getView(int position, View convertView,ViewGroup parent)
		{
			if (convertView == null)
			{
				RelativeLayout categoryRow = (RelativeLayout)View.inflate(BaseActivity.getContext(), BaseActivity.getContext().getResources().getIdentifier("minigame_category", "layout", BaseActivity.getContext().getPackageName()), null);
				ViewFactory.getInstance().scaleView(categoryRow);
                convertView = categoryRow;
			}
			StoreCategoryModel vi = this.categoryList.get(position);
			if (position < this.categoryList.size())
			{
				convertView.setTag(position);

                if (this.modelViewMap.get(vi) == null)
                    this.modelViewMap.put(vi, convertView);
				int categoryItemCount = this.counts.get(position).intValue();
				setCategoryRowProperties((RelativeLayout)convertView ,vi, position, categoryItemCount);
			}
			else
			{
				convertView = null;
			}

			return convertView;
		}
		/**
		 * Counts items whose level is at or below the user level plus the ITEM_LEVEL_OFFSET
		 * preference, which defaults to 0. With user level 5 and an offset of 2, items up to level
		 * 7 pass. A passing item counts as visible when its own hide flag and the category's flag
		 * are each null or "0".
		 */
		public int countOfVisibleItems(StoreCategoryModel model)
		{
			int count = 0;
			UserManager userManager = UserManager.getInstance();
			try
			{
				HashMap<String, IStoreItemModel> items = model.items;
				short storeId = model.getStore().getVisible_id();
				Set<String> itemsKeySet = items.keySet();
				for (String key : itemsKeySet)
				{
				    IStoreItemModel item = items.get(key);
				    if(item != null)
				    {
				    	// Any model that is not a StoreVirtualItem throws here. The catch below
				    	// logs it, and the count reached so far is returned.
				    	StoreVirtualItem vi = (StoreVirtualItem)(item.getModel());
						if(vi != null && (vi.getLevel() <= (userManager.getUserLevel() + TFPreferencesManager.getDefaultSharedPreferences().getInteger("ITEM_LEVEL_OFFSET", 0))))
						{
							boolean isVisible = true;
			        	    String visible = vi.getAttribute("_dont_show_in_store");
			        	    if(visible != null)
			        	    {
			        	    	isVisible = visible.equalsIgnoreCase("0");
			        	    }
			        	    String catVisible = model.getAttribute("_dont_show_in_store");
			        	    if(catVisible != null)
			        	    {
			        	    	isVisible = isVisible && catVisible.equalsIgnoreCase("0");
			        	    }
			        	    if( isVisible )
			        	    {
			        			count++;
			        	    }
			        	    else if(storeId == 1 || storeId == 4 && (vi.isShowerable()))
			        	    {
			        	    	if(TapFishDataHelper.getInstance().isVirtualItemPresent(storeId, model.getVisible_id(), vi.getVisible_id()))
			        	        	count++;
			        	    }
						}
				    }
				}
	        }
	        catch(Exception e)
	        {
	            // Any exception ends the loop early, so the result can undercount but never throws
	            // to the adapter.
	            GapiLog.e("StoreManager", e);
	        }
	        return count;

		}
		/**
		 * Clears the click listener and both images first, so a reused row never shows a previous
		 * category's icon or action.
		 */
		private void setCategoryRowProperties(RelativeLayout parentView, StoreCategoryModel vi, int position, int categoryItemsCount)
		{
			RelativeLayout categoryIconLayout = (RelativeLayout)parentView.findViewById(R.id.LinearLayout01);
            modelVewMap.put(vi, parentView);
            parentView.setOnClickListener(null);
            ((ImageView)parentView.findViewById(R.id.iconImage)).setImageBitmap(null);
            ((ImageView)parentView.findViewById(R.id.backGroundThumbImage)).setImageBitmap(null);

            TextView miniGameName = (TextView)parentView.findViewById(R.id.miniGameName);
            TextView miniGameDesc = (TextView)parentView.findViewById(R.id.miniGameDesc);
            new GameUIManager().setTypeFace(miniGameName ,0);
            new GameUIManager().setTypeFace(miniGameDesc ,0);
            miniGameName.setDrawingCacheEnabled(false);
            miniGameDesc.setDrawingCacheEnabled(false);
            miniGameName.setText(vi.getName());
            miniGameDesc.setText(vi.getDescription());

            parentView.setOnClickListener(new CategoryOnClickListener(vi));
            ImageView rowImage;
            // Rows from the "Backgrounds" store draw into the background thumbnail view, and all
            // other rows draw into the icon view.
            if(!vi.getStoreName().equalsIgnoreCase("Backgrounds"))
            {
			    rowImage =(ImageView) categoryIconLayout.findViewById(R.id.iconImage);
            }
			else
            {
                rowImage = (ImageView) categoryIconLayout.findViewById(R.id.backGroundThumbImage);
            }
			rowImage.setVisibility(View.VISIBLE);
            // The fixed id lets the next call on the same row find and remove the earlier spinner,
            // so each row keeps at most one spinner.
            final int progressBarId = 0x2;
            if(categoryIconLayout.findViewById(progressBarId) != null)
			{
				ProgressBar iconSpinner = (ProgressBar)categoryIconLayout.findViewById(progressBarId);
				categoryIconLayout.removeView(iconSpinner);
			}
            ProgressBar iconSpinner = new ProgressBar(BaseActivity.getContext());
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the spinner fills the icon layout in
            // both directions.
            iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(-0x0001, -0x0001));
            iconSpinner.setPadding(0x5, 0x5, 0x5, 0x5);
            iconSpinner.setId(progressBarId);
            categoryIconLayout.addView(iconSpinner);
            // With a thumbnail path the bitmap is loaded from that path plus "/thumb.png" (path
            // "a/b" becomes "a/b/thumb.png") and the spinner is hidden. Without a path the image
            // stays empty and the spinner stays visible.
            if( !"".equals(vi.getThumbnailPath()))
            {
                rowImage.setImageBitmap(TextureManager.getInstance().getBitmap(vi.getThumbnailPath()+"/thumb.png"));
                iconSpinner.setVisibility(View.GONE);
            }
            else
            {
                rowImage.setImageBitmap(null);
            }
		}

        /**
         * Each row gets its own listener that holds its category, so a tap launches that category
         * without looking up the row's tag.
         */
        class CategoryOnClickListener implements View.OnClickListener
		{
			StoreCategoryModel categoryModel = null;

			public CategoryOnClickListener(StoreCategoryModel categoryModel)
			{
				this.categoryModel = categoryModel;
			}
			/**
			 * Input stays disabled after hide(), because the download dialog or the item select
			 * dialog follows; the failure dialogs re-enable it.
			 */
			public void onClick(View v)
			{
				if (miniGamesListView != null)
                {
                    ((TapFishBaseActivity)BaseActivity.getContext()).DisableAllOperations();
                    hide();
                    miniGameStartButtonClick(this.categoryModel);


				}
				if (titleText != null)
					titleText.setText(new StringBuilder(String.valueOf(this.categoryModel.getName())).toString());
			}
		}
	}

    /**
     * Sets the category as the handler's current one, then reads that category's game items and
     * the current reward items to decide what must be downloaded before the game starts.
     */
    private void miniGameStartButtonClick(final StoreCategoryModel catModel)
    {
        MinigameHandler.getInstance().setCurrentCategoryModel(catModel);
        ArrayList<StoreVirtualItem> minigameVItems = MinigameHandler.getInstance().getCategoryVirtualItemsList(catModel);
        ArrayList<StoreVirtualItem> rewardsVItem = MinigameHandler.getInstance().getCurrentCategoryRewardsVItemList();
        ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
        for(StoreVirtualItem minigameVItem : minigameVItems)
        {
            // A game item is queued as a DEFAULT_ZIP download only when its path is empty and it
            // is not local.
            if(minigameVItem != null && minigameVItem.getPath().equalsIgnoreCase("") && minigameVItem.isLocal() == false)
            {
                requests.add( new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, minigameVItem));
            }
        }
        // A reward can queue up to two requests: a THUMBNAIL when its thumbnail path is empty and
        // a DEFAULT_ZIP when its path is empty, as long as it is not local. A non-local reward
        // with both paths empty adds two requests.
        for(StoreVirtualItem rewardVItem : rewardsVItem)
        {
            if(rewardVItem != null && rewardVItem.getThumbnailPath().equalsIgnoreCase("") && rewardVItem.isLocal() == false)
            {
                requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, rewardVItem));
            }
            if(rewardVItem != null && rewardVItem.getPath().equalsIgnoreCase("") && rewardVItem.isLocal() == false)
            {
                requests.add( new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, rewardVItem));
            }
        }
        // The same listener handles both outcomes. On success it opens the item select dialog,
        // whether the downloads finished or were never needed.
        DownloadResourcesListener listner = new DownloadResourcesListener()
        {
            @Override
            public void onDownloadSuccess()
            {
                new MiniGameItemSelectDialog();
            }

            @Override
            public void onDownloadStart()
            {

            }

            @Override
            public void onDownloadFailure(final String error)
            {
                // Posting to the main looper keeps the dialog work on the UI thread, whatever
                // thread reports the failure.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                             {
                                 @Override
                                 public void run()
                                 {
                                     // Only this exact storage message, compared without regard to
                                     // case, gets the storage dialog. Its OK button re-enables
                                     // input and closes the notice, with no retry.
                                     if(error!=null && error.equalsIgnoreCase("No space left on device"))
                                     {
                                         String msg = "No space left on device, Please either move your application to SD Card or uninstall some Third party application";
                                         String title = "No space left";
                                         DialogManager.getInstance().show(msg, title, "OK", "", true, false, new DialogNotificationAdapter()
                                         {
                                             @Override
                                             public void onOk()
                                             {
                                                 (TapFishActivity.getActivity()).EnableAllOperations();
                                                 DialogManager.getInstance().hide();
                                             }

                                         });
                                     }
                                     else
                                     {
                                         // Hides the progress dialog before showing the retry
                                         // prompt, so the two dialogs do not stack.
                                         DownloadResourcesDialog.getInstance(true).hide();
                                         String msg = GapiConfig.getInstance().getMsgById("unable_to_download_all_resources");
                                         String title = GapiConfig.getInstance().getMsgById("no_internet_connection");
                                         DialogNotificationListener diaListner = new DialogNotificationListener()
                                         {
                                             public void onOk()
                                             {
                                                 DialogManager.getInstance().hide();
                                                 // Retry calls this method again with the same
                                                 // category, which rebuilds the request list from the
                                                 // items' current paths and starts over.
                                                 miniGameStartButtonClick(catModel);
                                             }

                                             // Dismiss, close and cancel all re-enable input,
                                             // because the popup was hidden with input disabled
                                             // and nothing else restores it on this path.
                                             public void onDismiss()
                                             {
                                                 (TapFishActivity.getActivity()).EnableAllOperations();
                                                 DialogManager.getInstance().hide();
                                             }

                                             @Override
                                             public void onClose()
                                             {
                                                 (TapFishActivity.getActivity()).EnableAllOperations();
                                                 DialogManager.getInstance().hide();
                                             }

                                             public void onCancel()
                                             {
                                                 (TapFishActivity.getActivity()).EnableAllOperations();
                                                 DialogManager.getInstance().hide();
                                             }
                                         };

                                         DialogManager.getInstance().show(msg, title, GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, diaListner);
                                     }

                                 }

                             }
                );

            }
        };
        if(requests.size() > 0)
        {
            // Destroys the earlier dialog instance first, so getInstance builds a new one with
            // progress shown instead of reusing the old one.
            DownloadResourcesDialog.destroy();
            final boolean isShowProgress= true;
            DownloadResourcesDialog.getInstance(isShowProgress).downloadResources(listner, requests, "Downloading Resources ...", isShowProgress);
        }
        else
        {
            // With nothing to download, success is called directly on the current thread, and the
            // item select dialog opens at once.
            listner.onDownloadSuccess();
        }
    }
}
