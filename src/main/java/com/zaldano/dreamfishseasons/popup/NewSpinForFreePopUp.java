/*
 * Builds and runs a paid spin-the-wheel dialog: the constructor inflates and scales the layout,
 * shows the normal or sale price, wires the buttons and the wheel's touch handling, and lists the
 * rewards two per row. It then downloads any missing reward art, fills the wheel with bitmaps and
 * shows the dialog. Pressing spin checks the balance and asks for confirmation; a Runnable
 * re-posted every 100 ms then turns the wheel a random number of laps until it rests on the reward
 * index from SpinForFreeHandler, and the reward popup follows. Dragging the wheel turns it by the
 * angle swept around its centre, and releasing lets it coast. The wheel size recorded after layout
 * is shared by the touch geometry helpers, and dismissing the dialog releases the spinner and
 * nulls the fields.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.spinforfree.SpinForFreeHandler;
import com.zaldano.dreamfishseasons.spinforfree.SpinForFreeModel;
import com.zaldano.dreamfishseasons.spinforfree.SpinForFreeModel.RewardType;
import com.zaldano.dreamfishseasons.spinforfree.SpinForFreePopup;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Random;

public class NewSpinForFreePopUp implements DialogInterface.OnDismissListener, DialogInterface.OnKeyListener{

    public NewSpinForFreePopUp()
    {
    	myDismissLisnter = new MyPopDismissListner();
    	LayoutInflater inflate = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	// If no inflater is returned, nothing is built: view, the dialog and spinningItems stay
    	// null and the dialog is never shown.
    	if(inflate != null)
    	{
    		view = inflate.inflate(R.layout.new_spin_to_win, null);
    		ViewFactory.getInstance().scaleView(view);
    		
    		//Getting fonts
    		GameUIManager textFont = new GameUIManager();
    		
			TextView spinText = (TextView) view.findViewById(R.id.saleText);
			textFont.setTypeFace(spinText);
			
			View strikeOutView = view.findViewById(R.id.saleStrikeOutSpinAmount);
			TextView strikeOutText = (TextView)strikeOutView.findViewById(R.id.text);
			textFont.setTypeFace(strikeOutText);
			
			TextView strikeOutLine = (TextView)strikeOutView.findViewById(R.id.line);
			textFont.setTypeFace(strikeOutLine);
			
			TextView spinAmount = (TextView) view.findViewById(R.id.spinAmount);
			textFont.setTypeFace(spinAmount);
			
			//Setting typeface for the rest of the text views
			View headingView = view.findViewById(R.id.relativeLayout5);
			headingView.bringToFront();
			TextView newSpinToWinHeading = (TextView) view.findViewById(R.id.newSpinToWinHeading);
			textFont.setTypeFace(newSpinToWinHeading);
			
			TextView newSpinToWinDescription = (TextView) view.findViewById(R.id.newSpinToWinDescriptionText);
			textFont.setTypeFace(newSpinToWinDescription);
			newSpinToWinDescription.setText(new SpinForFreeHandler().getDescription());
			newSpinToWinDescription.bringToFront();
			
			
			ImageView saleTag = (ImageView)view.findViewById(R.id.spinToWinSaleTag);
			SpinForFreeHandler spinForFreeHandler = new SpinForFreeHandler();
			
			// On sale, the regular price goes into both parts of the strike-out view and
			// spinAmount shows the sale price; otherwise the sale tag and strike-out view are
			// hidden and spinAmount shows the regular price.
			if (spinForFreeHandler.isOnSale())
			{
				strikeOutLine.setText(String.valueOf(spinForFreeHandler.getSpinPrice()));
				strikeOutText.setText(String.valueOf(spinForFreeHandler.getSpinPrice()));
				spinAmount.setText(String.valueOf(spinForFreeHandler.getSalePrice()));
				strikeOutLine.setTextColor(Color.argb(0, 200, 0, 0));
			}
			else
			{
				saleTag.setVisibility(View.GONE);
				strikeOutView.setVisibility(View.GONE);
				spinAmount.setText(String.valueOf(spinForFreeHandler.getSpinPrice()));
			}
			
			
			Button closeButton = (Button) view.findViewById(R.id.spin_win_close_button);
			closeButton.setOnClickListener(new closeButtonListener());
			
    		spinnerView = (SpinnerView) view.findViewById(R.id.spinnerView);
    		//Make the surface transparent and draw it above the dialog window.
    		spinnerView.getHolder().setFormat(PixelFormat.TRANSPARENT);
    		spinnerView.setZOrderOnTop(true);
    		spinnerView.setOnTouchListener(new MyOnTouchListener());
    		spinToWinButton = (ImageView) view.findViewById(R.id.spin_to_win_button);
    		spinToWinButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View clickedView) {
					// Disabled at once so a second tap cannot start another purchase; each path
					// below re-enables it (currency dialog dismiss, confirmation dismiss without
					// Ok, or the end of the spin).
					clickedView.setClickable(false);
					
					// The price is kept as text for the confirmation message and parsed back to an
					// int for the balance check.
					String amount = "";
					
			   	 	if(new SpinForFreeHandler().isOnSale())
			   	 	{
			   	 	 	amount = String.valueOf(new SpinForFreeHandler().getSalePrice());
			   	 	}
			   	 	else
			   	 	{
			   	 	 	amount = String.valueOf(new SpinForFreeHandler().getSpinPrice());
			   	 	}
			   	 	if(!UserManager.getInstance().isEnoughBucks(Integer.parseInt(amount)))
					{
						// The notEnoughCurrency listener re-enables this button when that dialog
						// is dismissed.
						TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
					}
					else
					{
						// The close button stays locked from here until the spin ends or the
						// confirmation is dismissed without Ok.
						closeButton.setClickable(false);
						DialogManager.getInstance().show("Would you like to spin for "+amount+" Fish Bucks?", "", "Ok", "Cancel", true, true, new DialogNotificationAdapter() {
							
							@Override
							public void onOk() {
							
								// The spin starts 100 ms after Ok; myRunner's constructor picks
								// the reward and turns on auto-rotate, which blocks dragging and
								// the back key until the spin ends.
								Handler handler = new Handler();
								myRunner r = new myRunner(handler, clickedView, closeButton);
								handler.postDelayed(r, 100);
								DialogManager.getInstance().hide();
							}
							
							@Override
							public void onDismiss() {
								
								// The buttons are restored only when the dialog closed without Ok,
								// since after Ok the running spin restores them itself.
								if(!DialogManager.getInstance().isOkPressed)
			    				{
									clickedView.setClickable(true);
									closeButton.setClickable(true);
			    				}
							}
							
							@Override
							public void onCancel() {
								DialogManager.getInstance().hide();
							}
						});
					}
				}
			});
    		// The touch helpers measure against dialerWidth and dialerHeight, so they read zero
    		// until this listener has run after the first layout.
    		spinnerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // called after layout; record the dialer size once it is known
                	if((dialerHeight == 0)||(dialerWidth == 0))
                	{
                		dialerHeight = spinnerView.getHeight();
                		dialerWidth = spinnerView.getWidth();
                	}

                }
            });
    		spinForFreeDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
    		spinForFreeDialog.setOnKeyListener(this);
    		spinForFreeDialog.setOnDismissListener(this);
    		SpinForFreeHandler handler = new SpinForFreeHandler();
    		// The same list backs the reward rows, the wheel bitmaps, the downloads and the row
    		// previews, so their indices refer to the same items.
    		spinningItems = handler.spinningItems;
    		ListView rewardList = (ListView) view.findViewById(R.id.rewardList);
    		rewardList.setAdapter(new SpinForFreeListAdapter());
    		// Showing the dialog is deferred to the end of the download step, either at once or on
    		// download success.
    		donwlaodResources();
    	}
    }
    
    private ImageView spinToWinButton;
    private SpinnerView spinnerView;
    private int dialerHeight;
    private int dialerWidth;
    
    private View view;
    private Dialog spinForFreeDialog;
    /**
     * Blocks a second preview popup while one is open; set by a row click and cleared by
     * MyPopDismissListner.
     */
    private boolean isPreviewPopUpShowing = false;
    
    private ArrayList <SpinForFreeModel> spinningItems;
    
    /**
     * Passed to each preview popup so that closing it allows another row to be previewed.
     */
    public  class MyPopDismissListner implements DialogInterface.OnDismissListener
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
    	  isPreviewPopUpShowing = false;
      }

    }
    
	private MyPopDismissListner myDismissLisnter = null;
    
    private class SpinForFreeListAdapter extends BaseAdapter
	{

		public SpinForFreeListAdapter()
		{
			
		}
		@Override
		public int getCount() {
			
			// Two rewards per row, rounded up: 7 items give ceil(3.5) = 4 rows, the last holding
			// only a left item.
			return (int)Math.ceil(spinningItems.size()/2.0);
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
			
			if (convertView == null) {
				// Rows are recycled through convertView, so every call to setWholeRowProperties
				// must set both halves, including the right half's visibility.
				convertView = (RelativeLayout) RelativeLayout.inflate(
						BaseActivity.getContext(), BaseActivity.getContext().getResources().getIdentifier("spin_to_win_row", "layout", BaseActivity.getContext().getPackageName()), null);
				ViewFactory.getInstance().scaleView(convertView);
			}
			
			setWholeRowProperties(convertView, position);
			return convertView;
		}
		
		private void setWholeRowProperties(View convertView, int position)
		{
			RelativeLayout leftParent,rightParent;
			leftParent = (RelativeLayout)convertView.findViewById(R.id.leftInappView);
			rightParent = (RelativeLayout)convertView.findViewById(R.id.rightInappView);
			// Row position p shows item 2p on the left and item 2p+1 on the right; for row 3 of 7
			// items, left is item 6 and item 7 does not exist.
			int itemIndex = position*2;
			StoreVirtualItem vi;
			if(spinningItems.get(itemIndex).rewardType.equals(RewardType.VirtualItem))
			{
				vi = spinningItems.get(itemIndex).storeVirtualItem;
				setRowProperties(leftParent, vi, itemIndex);
				
			}
			else if(RewardType.Coins.equals(spinningItems.get(itemIndex).rewardType))
			{
				String name = "Coins";
				setRowProperties(leftParent, name, itemIndex);
			}
			
			else if(RewardType.Bucks.equals(spinningItems.get(itemIndex).rewardType))
			{
				String name = "Bucks";
				setRowProperties(leftParent, name, itemIndex);
			}
			
			else if(RewardType.XPs.equals(spinningItems.get(itemIndex).rewardType))
			{
				String name = "XPs";
				setRowProperties(leftParent, name, itemIndex);
			}
			
			itemIndex = position*2+1;
			// When the item count is odd, the last row's right half is hidden but still takes its
			// space, as INVISIBLE rather than GONE.
			if(itemIndex<spinningItems.size())
			{
				rightParent.setVisibility(View.VISIBLE);
				if(spinningItems.get(itemIndex).rewardType.equals(RewardType.VirtualItem))
				{
					vi = spinningItems.get(itemIndex).storeVirtualItem;
					setRowProperties(rightParent, vi, itemIndex);
					
				}
				else if(RewardType.Coins.equals(spinningItems.get(itemIndex).rewardType))
				{
					String name = "Coins";
					setRowProperties(rightParent, name, itemIndex);
				}
				else if(RewardType.Bucks.equals(spinningItems.get(itemIndex).rewardType))
				{
					String name = "Bucks";
					setRowProperties(rightParent, name, itemIndex);
				}
				else if(RewardType.XPs.equals(spinningItems.get(itemIndex).rewardType))
				{
					String name = "XPs";
					setRowProperties(rightParent, name, itemIndex);
				}
				
			}
			else
			{
				rightParent.setVisibility(View.INVISIBLE);
			}
			
		}
		
		/**
		 * Overload for virtual items, labelled with the item's own name; the index i serves both
		 * the wheel bitmap lookup and the click listener.
		 */
		private void setRowProperties(RelativeLayout parent, StoreVirtualItem vi, int i )
		{
			parent.setOnClickListener(new rowClickListener(i));
			ImageView rewardImage = (ImageView) parent.findViewById(R.id.spin_to_win_reward_image);
			TextView rewardText = (TextView) parent.findViewById(R.id.spin_to_win_reward_text);
			GameUIManager gameUIManager = new GameUIManager();
			gameUIManager.setTypeFace(rewardText);
			
			// The row reuses the bitmap already loaded into the wheel at the same index, so
			// populateAllBitmaps must have run before the list draws rows.
			rewardImage.setImageBitmap(spinnerView.getBitmap(i));
			
			rewardText.setText(vi.getName());
			
			
		}
		
		/**
		 * Overload for currency and XP rewards, labelled with a fixed name.
		 */
		private void setRowProperties(RelativeLayout parent, String name, int i )
		{
			parent.setOnClickListener(new rowClickListener(i));
			ImageView rewardImage = (ImageView) parent.findViewById(R.id.spin_to_win_reward_image);
			TextView rewardText = (TextView) parent.findViewById(R.id.spin_to_win_reward_text);
			GameUIManager gameUIManager = new GameUIManager();
			gameUIManager.setTypeFace(rewardText);
			
			rewardImage.setImageBitmap(spinnerView.getBitmap(i));
			
			rewardText.setText(name);
			
			
		}
		
		
		
		private class rowClickListener implements View.OnClickListener 
		{
			private int position;
			
			public rowClickListener(int position)
			{
				this.position = position;
			}
			@Override
			public void onClick(View v)
			{
				// Previews open only when none is showing and the wheel is not auto-spinning.
				if(!isPreviewPopUpShowing && !spinnerView.getSpinnerModel().isAutoRotate())
				{
					isPreviewPopUpShowing = true;
					
					if(spinningItems.get(position).rewardType.equals(RewardType.VirtualItem))
					{
						SpinToWinRewardViewPopUp popup = new SpinToWinRewardViewPopUp();
						popup.show(spinningItems.get(position).storeVirtualItem,spinningItems.get(position).description, myDismissLisnter);
					}
					else if(RewardType.Coins.equals(spinningItems.get(position).rewardType))
					{
						SpinToWinRewardViewPopUp popup = new SpinToWinRewardViewPopUp();
						popup.show("Coins", TextureManager.getInstance().getBitmap("reward_coins"),spinningItems.get(position).description, myDismissLisnter);
					}
					else if(RewardType.Bucks.equals(spinningItems.get(position).rewardType))
					{
						SpinToWinRewardViewPopUp popup = new SpinToWinRewardViewPopUp();
						popup.show("Bucks", TextureManager.getInstance().getBitmap("reward_bucks"),spinningItems.get(position).description, myDismissLisnter);
					}
					else if(RewardType.XPs.equals(spinningItems.get(position).rewardType))
					{
						SpinToWinRewardViewPopUp popup = new SpinToWinRewardViewPopUp();
						popup.show("XPs", TextureManager.getInstance().getBitmap("reward_xp"),spinningItems.get(position).description, myDismissLisnter);
					}
					else
						isPreviewPopUpShowing = false;
				}
	
			}
		}
	}
	
	/**
	 * Builds download requests for the virtual-item rewards that are not local: a thumbnail when
	 * the thumbnail path is empty and the default zip when the item path is empty, so one item can
	 * add zero, one or two requests.
	 */
	private void donwlaodResources()
	{
	
		
		//collect the resources that still have to be downloaded
		ArrayList <ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
		
		for(int i=0;i<spinningItems.size();i++)
		{
			if(spinningItems.get(i).rewardType.equals(RewardType.VirtualItem))
			{
				StoreVirtualItem vi = spinningItems.get(i).storeVirtualItem;
				if(vi.getThumbnailPath().equalsIgnoreCase("" ) && !vi.isLocal())
				{
						requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL,vi));
				}

				if(vi.getPath().equalsIgnoreCase("" ) && !vi.isLocal())
				{
					requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP,vi));
				}

			}
		}
		// The download dialog is destroyed and obtained again before each run.
		if(requests.size()>0)
		{
			//show the download dialog. 
			DownloadResourcesDialog.destroy();
			DownloadResourcesDialog.getInstance(true).downloadResources(new DownloadResourcesListener(){

				@Override
				public void onDownloadStart() {

				}

				@Override
				public void onDownloadFailure(final String error) {


					// The failure callback is handed to the main looper before any dialog is
					// touched.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
				        @Override
						public void run() {

				        	// nothing is shown when the device is out of space
				        	if(error==null || !error.equalsIgnoreCase("No space left on device"))
							{
								DialogNotificationListener connectionListener = new DialogNotificationListener()
								{
									@Override
									public void onOk()
									{
										DialogManager.getInstance().hide();

										// Retry runs the whole check again, rebuilding the request
										// list from the items' current paths.
										donwlaodResources();
									}

									@Override
									public void onDismiss()
									{
										DialogManager.getInstance().hide();

									}

									@Override
									public void onClose() {
										DialogManager.getInstance().hide();

									}

									@Override
									public void onCancel() {
										DialogManager.getInstance().hide();

									}

								};

								DownloadResourcesDialog.getInstance(true).hide();

								//Show the popup to tell user about it

								DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"),
										GapiConfig.getInstance().getMsgById("no_internet_connection"),
										GapiConfig.getInstance().getMsgById("retry"),
										GapiConfig.getInstance().getMsgById("cancel"),
										true,true, connectionListener);
							}
				        }
				    });

					
				}

				@Override
				public void onDownloadSuccess() {
					// With the art on disk, the wheel bitmaps can be loaded and the dialog shown.
					populateAllBitmaps();
					show();
				}
				
			},requests,"Downloading Resources ...",true);
			
		}
		
		else
		{
			populateAllBitmaps();
			show();
		}
		
	}
	/**
	 * cancel also dismisses the dialog, so onDismiss runs and releases the spinner.
	 */
	private void hide() {
		spinForFreeDialog.cancel();
	}
   
    /**
     * Loads one bitmap per reward in list order and gives the list to the wheel; local virtual
     * items use their store texture and others the downloaded thumb.png under their thumbnail
     * path.
     */
    private void populateAllBitmaps()
    {
    	ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    	Bitmap bitmap;
    	for(int i=0;i<spinningItems.size();i++)
    	{
    		if(RewardType.VirtualItem.equals(spinningItems.get(i).rewardType))
    		{

    			if(spinningItems.get(i).storeVirtualItem.isLocal())
    			{
					bitmap = TextureManager.getInstance().getBitmap(spinningItems.get(i).storeVirtualItem,"store");
    			}
    			else
    			{
					bitmap = TextureManager.getInstance().getBitmap(spinningItems.get(i).storeVirtualItem.getThumbnailPath()+"/thumb.png");
    			}
    			// Virtual-item bitmaps are added unconditionally, while the currency and XP
    			// textures below are added only when the lookup returns non-null.
    			bitmapList.add(bitmap);
    		}
    		else if(RewardType.Coins.equals(spinningItems.get(i).rewardType))
    		{
    			//coin bonus
    			bitmap = TextureManager.getInstance().getBitmap("reward_coins");
    			if(bitmap!=null)
    			bitmapList.add(bitmap);

    		}
  			else if(RewardType.Bucks.equals(spinningItems.get(i).rewardType))
  			{
  				//Bucks bonus
  				bitmap = TextureManager.getInstance().getBitmap("reward_bucks");
  				if(bitmap!=null)
  				bitmapList.add(bitmap);

			}
  			else if(RewardType.XPs.equals(spinningItems.get(i).rewardType))
  			{
  				//XPs bonus 
  				bitmap = TextureManager.getInstance().getBitmap("reward_xp");
  				if(bitmap!=null)
  				bitmapList.add(bitmap);
			}
    			
    	}
    	spinnerView.setBitmapList(bitmapList);
    }
    
    private class closeButtonListener implements View.OnClickListener
    {
  	   @Override
	public void onClick(View v) 
     {
  		   spinForFreeDialog.cancel();
     }

    }

    
    /**
     * Spin animation step, re-posted every 100 ms: it speeds the wheel in proportion to the laps
     * still to go and stops once it reaches rewardIndex or after 100 steps (about 10 s).
     */
    private class myRunner implements Runnable {
		private int numberOfLoops;
		private Handler handler;
		private View clickedView;
		private Button closeButton;

		int rewardIndex;
		int numberofCircle;
		int startIconPostion;
		int previousIcon;
		public myRunner(Handler handler, View clickedView, Button closeButton) {
			this.handler = handler;
			this.clickedView = clickedView;
			this.closeButton = closeButton;
			SpinForFreeHandler handler2 = new SpinForFreeHandler();
			// The reward is chosen before the wheel moves; the animation only has to land on it.
			rewardIndex = handler2.calculateReward();
			
			// Between 2 and 5 laps, since nextInt(4) gives 0..3.
			numberofCircle = new Random(System.currentTimeMillis())
					.nextInt(4) + 2;
			
			spinnerView.setRewardIndexInArray(rewardIndex);
			spinnerView.setAutoRotateOn(true);
			// startIconPostion marks where a lap begins; previousIcon lets a lap be counted only
			// after the wheel has left that position.
			startIconPostion = spinnerView.getIconPosition();
			previousIcon = spinnerView.getIconPosition();
			if(TapFishSoundManager.getInstance().isMusicOn)
			{
				TapFishSoundManager.getInstance().stopAllTickSounds();
				TapFishSoundManager.getInstance().playTickSound(R.raw.dailyspin_jackpot);
			}
		}

		@Override
		public void run() {
			
			numberOfLoops++;
			// Steps continue while laps remain or the wheel is not yet on the reward, capped at
			// 100 steps.
			if (numberOfLoops <= 100 && (numberofCircle > 0 || (spinnerView.getIconPosition() != rewardIndex))) 
			{
				// A lap is counted when the wheel returns to the starting icon from a different
				// one, so repeated ticks on the same icon count once.
				if (startIconPostion == spinnerView.getIconPosition() && previousIcon != spinnerView.getIconPosition()) 
				{
					numberofCircle--;
				} 
				else 
				{
					previousIcon = spinnerView.getIconPosition();
				}

				// Step size per tick falls with the laps left: 15 degrees above 2 laps, 10 at 2,
				// and 5 for the last lap and the final approach.
				if (numberofCircle <= 1)
					moveAndChangeIcon(5f);
				else if (numberofCircle <= 2)
					moveAndChangeIcon(10f);
				else
					moveAndChangeIcon(15f);

				handler.postDelayed(this, 100);
			} 
			else 
			{
				closeButton.setClickable(true);
				// The reward shown is the icon the wheel actually stopped on, taken from the
				// spinner.
				showWinningMessage(spinnerView.getIconPosition());
				// A zero delta stops any further turning once the spin is over.
				moveAndChangeIcon(0f);
				clickedView.setClickable(true);
				// Turning auto-rotate off lets the wheel be dragged again and lets the back key
				// close the dialog.
				spinnerView.setAutoRotateOn(false);
			}
		}
	}
    private void showWinningMessage(int position)
    {
    	if(TapFishSoundManager.getInstance().isMusicOn)
		{
			TapFishSoundManager.getInstance().stopAllTickSounds();
			TapFishSoundManager.getInstance().playTickSound(R.raw.applause);
		}
    	// The reward popup is told the stopped position and shows that reward.
    	SpinForFreePopup popup = new SpinForFreePopup();
    	popup.showRewardForNewUI(position);
    }
    public void show()
    {
    	// Content is attached only here, after the bitmaps are loaded.
    	TapFishUtil.callSystemGCAndFinalization();
    	spinForFreeDialog.setContentView(view);
    	spinForFreeDialog.show();
    }
    /**
     * Ok closes the spin dialog, Cancel only this one. Dismiss re-enables the spin button, which the
     * click handler left unclickable.
     */
    DialogNotificationListener notEnoughCurrency = 	new DialogNotificationListener()
    {
	    @Override
		public void onOk()
	    {
		    DialogManager.getInstance().hide();
		    hide();
	    }

		@Override
		public void onDismiss()
		{
			spinToWinButton.setEnabled(true);
			spinToWinButton.setClickable(true);
		}

		@Override
		public void onClose() 
		{

		}

		@Override
		public void onCancel() 
		{
			DialogManager.getInstance().hide();
		}

    };
    
	/**
	 * Angle of a point around the dialer centre in degrees, with y flipped to point up: on a 200 x
	 * 200 dialer, (200, 100) gives 0 and (100, 0) gives 90.
	 */
	private int getDegreesFromTouchEvent(float x , float y)
	{
		double r;

		/*
		 * Angle of the point around the dialer centre, with the y axis pointing up.
		 */

	    r = Math.atan2((dialerHeight/2.0) - y , x - (dialerWidth/2.0));

		//range -180..180
		return (int) Math.toDegrees(r);
	}
	
	/**
	 * True inside the middle box from 3/8 to 5/8 of each side; on a 200-wide dialer that is x
	 * strictly between 75 and 125.
	 */
	private boolean prohibitedArea(float x, float y)
	{
		boolean prohibitedArea = false;

		if(	(x>(dialerWidth*3.0f/8.0f))&&
			(x<(dialerWidth*5.0f/8.0f))&&
			(y>(dialerHeight*3.0f/8.0f))&&
			(y<(dialerHeight*5.0f/8.0f)))
		{
			prohibitedArea = true;
		}

		return prohibitedArea;
	}
	
  /**
   * Turns the wheel by the angle swept between processed MOVE points and starts coasting on
   * release; returning true keeps the whole gesture on this view.
   */
  private class MyOnTouchListener implements View.OnTouchListener{

		private float oldX,oldY;
		private boolean lastActionValid = false;
		/**
		 * Counts skipped MOVE events: 0 and 1 are skipped, so only every third MOVE is processed.
		 */
		private byte ignoreMove =0;
		private double lastDeltaAngle = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch(event.getAction()){

			
			case MotionEvent.ACTION_DOWN: 
				// Touching the wheel stops any coasting still running from a previous fling.
				spinnerView.stopInertia();
				
				lastActionValid = false;
				oldX = event.getX();
				oldY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE: 
				
				if(ignoreMove == 2)
				{
					ignoreMove = 0;
					float x = event.getX();
					float y = event.getY();
					
					if( isPointInCircle(x, y)){

						double currentAngle = getDegreesFromTouchEvent(x,y);
						double oldAngle = getDegreesFromTouchEvent(oldX,oldY);
						// Positive when the finger moved toward smaller angles, which with y up is
						// clockwise.
						double diffAngle = oldAngle - currentAngle;
						// take the short way round where the angle wraps at +/-180
						if(diffAngle > 180)
							diffAngle -= 360;
						else if(diffAngle < -180)
							diffAngle += 360;

						// limit the step to +/-10 degrees
						if( Math.abs(diffAngle) <10 ) {
				            // The last step is kept so that release can coast at the same speed.
				            lastDeltaAngle = diffAngle ;
				            moveAndChangeIconOnTouch((float)lastDeltaAngle);
				           
			            }
						else
						{
							// Larger steps are clamped to 10 degrees: old 170 and current -175
							// give 345, wrapped to -15, applied as -10.
							if(diffAngle > 0)
							{
								moveAndChangeIconOnTouch((float)10);
								lastDeltaAngle = (float)10;
							}
							else
							{
								moveAndChangeIconOnTouch((float)-10);
								lastDeltaAngle = (float)-10;
							}
							
						}
						lastActionValid = true;
						oldX =x;
						oldY = y;
						
					}
					else{
						// A point outside the wheel makes release stop without coasting, and
						// oldX/oldY keep the last point inside.
						lastActionValid = false;
					}
				}
				else{
					ignoreMove ++;
				}
			
				break;

			case MotionEvent.ACTION_UP:
				
				if(lastActionValid)
				{
					 float XUp = event.getX();
					 float YUp = event.getY();
					 oldX =XUp;
					 oldY = YUp;
					 // Coasting uses the last processed step, not the release position.
					 inertiaMoment((float)lastDeltaAngle);
				}

				
				break;
			case MotionEvent.ACTION_CANCEL:
			default:
				break;
			      
			}

			return	true;
		}
	}  
	
  /**
   * True when the point lies within the wheel bitmap's radius of the dialer centre.
   */
  private boolean isPointInCircle( float pointX,  float pointY){
		//Find the center of circle
		float x = dialerWidth/2;
		float y = dialerHeight/2;
		float distance = getDistance(x,y,pointX,pointY);
		//Check if the distance is less than radius or not
		return (distance <= spinnerView.getRadiusBitmap())?true:false;
	}
  private float getDistance(float x1, float y1, float x2, float y2){

	  return (float)Math.sqrt( Math.pow( (double)(x1-x2), 2 )+ Math.pow( (double)(y1-y2), 2 ) );

	}
  
  /**
   * Keeps the wheel coasting by marking the model updated every 100 ms until the timer runs out or
   * the spinner reports inertia stopped; a 1000 ms timer gives up to 10 ticks.
   */
  private class myInertiaRunner implements Runnable
  {
		private float timer;
		private Handler handler;
		
		public myInertiaRunner(float timer, Handler handler, float inertiaAngle){
			this.timer = timer;
			this.handler = handler;
			// Inertia starts as soon as the runner is built, before its first tick is posted.
			spinnerView.startInertia(inertiaAngle);
		}
		
		@Override
		public void run() {
			// Returns without re-posting, which ends the loop once the dialog has been dismissed.
			if(spinnerView == null)
				return;
			if(timer>0 && spinnerView.getInertia() )
			{
				timer-=100;
				spinnerView.getSpinnerModel().setUpdated(true);
				handler.postDelayed(this, 100);
			}
			else
			{
				spinnerView.stopInertia();
			}
			
		}
	}

  public  void inertiaMoment(float inertiaAngle){
  	 					
  	  // Ignored during a paid spin, so a fling cannot move the wheel away from the chosen reward.
  	  if(!spinnerView.getSpinnerModel().isAutoRotate()){

		  Handler handler = new Handler();
		  myInertiaRunner r = new myInertiaRunner(1000,handler,inertiaAngle);
		  handler.postDelayed(r, 100);
  	  }
  }
  /**
   * Drag steps are dropped while a paid spin is running.
   */
  private void moveAndChangeIconOnTouch(float deltaAngle)
  {
  	if(!spinnerView.getSpinnerModel().isAutoRotate()){
  		
  		moveAndChangeIcon(deltaAngle);
      }
  }
  /**
   * Sets the turn angle and flags the spinner model as updated; both drag and paid spins come
   * through here.
   */
  private void moveAndChangeIcon(float deltaAngle)
  {
  	
	  spinnerView.getSpinnerModel().setDeltaAngle(deltaAngle);
	  spinnerView.getSpinnerModel().setUpdated(true);
  }
  @Override
	public void onDismiss(DialogInterface dialog) {
	  
	  // Releases the spinner and nulls the fields; posted runners that touch spinnerView after
	  // this depend on those nulls.
	  spinnerView.onDestroy();
	  spinnerView = null;
	  spinToWinButton.setImageBitmap(null);
	  spinToWinButton = null;
	  spinningItems = null;
	  spinForFreeDialog=null;
	  view = null;
	}
  
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
  	// Back, menu and search are swallowed only while a paid spin is running; otherwise the dialog
  	// handles them as usual.
  	if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
  		return spinnerView !=null && spinnerView.getSpinnerModel()!=null && spinnerView.getSpinnerModel().isAutoRotate();
  	}

  	return false;
  }
}
