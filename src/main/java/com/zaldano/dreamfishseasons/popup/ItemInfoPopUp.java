/*
 * Shows a modal preview dialog with either one centered image or two side-by-side thumbnails, plus
 * a message. The dialog and its views are built once in the constructor and reused by every show
 * call. The store-item overloads first download remote resources through DownloadResourcesDialog,
 * then post to the main looper to fill the views in showOneVI or showTwoVI. While the dialog is
 * open, game operations are disabled. onDismiss re-enables them, releases the background bitmap,
 * detaches the item images and removes the popup from PopUpManager.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.breedingevent.ItemInfoListener;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

import java.util.ArrayList;

public class ItemInfoPopUp extends TapFishPopUp implements View.OnClickListener, DialogInterface.OnKeyListener,DialogInterface.OnDismissListener{

	private Dialog itemInfoDialog=null;
	private View view=null;
	private LayoutInflater layoutInflater=null;
	/**
	 * Set only when a show call actually opens the dialog. onClick and onDismiss notify it, and it
	 * is kept across dismissals.
	 */
	private ItemInfoListener itemInfoListener=null;
	/**
	 * Items handed to DownloadResourcesDialog; each store-item show that needs a download rebuilds
	 * this list.
	 */
	private ArrayList<StoreVirtualItem> virtualItems = null;
	
	private RelativeLayout rewardWindow=null;
	private Bitmap rewardWindowBitmap=null;
	private RelativeLayout mainWindow=null;
	private RelativeLayout container=null;
	private RelativeLayout bottomLayout=null;
	private ImageView itemImageCenter=null;
	private Bitmap itemImageCenterBitmap=null;
	private TextView message=null;
	
	private RelativeLayout container1=null;
	private TextView name1=null;
	private ImageView itemImageLeft=null;
	private Bitmap itemImageLeftBitmap=null;
	private ImageView info1=null;
	private ProgressBar pb1=null;

	private RelativeLayout container2=null;
	private TextView name2=null;
	private ImageView itemImageRight=null;
	private Bitmap itemImageRightBitmap=null;
	private ImageView info2=null;
	private ProgressBar pb2=null;

	
	public ItemInfoPopUp(){
		// The view tree and dialog exist once per instance, so every show call must reset
		// visibilities and text itself.
		layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService("layout_inflater");
		view  = layoutInflater.inflate(R.layout.item_preview_popup, null);
		itemInfoDialog = new Dialog(BaseActivity.getContext(),R.style.preview_no_animation);
		itemInfoDialog.setContentView(view);
		itemInfoDialog.setOnKeyListener(this);
		itemInfoDialog.setOnDismissListener(this);
		
		rewardWindow=(RelativeLayout)view.findViewById(R.id.rewardWindowMainBg);
		rewardWindow.setBackgroundDrawable(null);
		TextureManager.getInstance().unRegisterBitmap(rewardWindowBitmap);
		rewardWindowBitmap=TextureManager.getInstance().getNonCachedBitmap("itempreviewbg");
		rewardWindow.setBackgroundDrawable(new BitmapDrawable(rewardWindowBitmap));
		
		mainWindow = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
		ViewFactory.getInstance().scaleView(mainWindow);
		
		container=(RelativeLayout)view.findViewById(R.id.container);
		bottomLayout=(RelativeLayout)view.findViewById(R.id.bottomLayout);
		itemImageCenter=(ImageView) view.findViewById(R.id.test_image);
		itemImageCenter.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(itemImageCenterBitmap);
		message=(TextView)view.findViewById(R.id.imageText);
		
		container1=(RelativeLayout)view.findViewById(R.id.container1);
		name1=(TextView)view.findViewById(R.id.name1);
		// Both containers hold children with the same ids, so the thumbnail, info icon and
		// progress bar lookups are scoped to container1 or container2 to get distinct views.
		itemImageLeft=(ImageView) container1.findViewById(R.id.thumbnailImage);
		itemImageLeft.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(itemImageLeftBitmap);
		info1=(ImageView)container1.findViewById(R.id.infoImage);
		pb1=(ProgressBar)container1.findViewById(R.id.loading);
		
		container2=(RelativeLayout)view.findViewById(R.id.container2);
		name2=(TextView)view.findViewById(R.id.name2);
		itemImageRight=(ImageView) container2.findViewById(R.id.thumbnailImage);
		itemImageRight.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(itemImageRightBitmap);
		info2=(ImageView)container2.findViewById(R.id.infoImage);
		pb2=(ProgressBar)container2.findViewById(R.id.loading);
		
		new GameUIManager().setTypeFace(message, 0);
		new GameUIManager().setTypeFace(name1, 0);
		new GameUIManager().setTypeFace(name2, 0);
		
		// Only these two areas react to taps, and setClick toggles exactly these two.
		mainWindow.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
		mainWindow.setVisibility(RelativeLayout.VISIBLE);
	}
	
	/**
	 * Shows a caller-supplied bitmap centered. If the dialog is already showing, the call does
	 * nothing and the earlier listener stays in place.
	 */
	public void show(Bitmap bitmap, String textMessage, ItemInfoListener infoListener){
		TapFishUtil.callSystemGCAndFinalization();
		if(itemInfoDialog!= null && !itemInfoDialog.isShowing()){
			TapFishActivity.getActivity().DisableAllOperations();
			// The background is fetched again on every show because onDismiss unregisters it and
			// nulls the field.
			TextureManager.getInstance().unRegisterBitmap(rewardWindowBitmap);
			rewardWindowBitmap=TextureManager.getInstance().getNonCachedBitmap("itempreviewbg");
			rewardWindow.setBackgroundDrawable(new BitmapDrawable(rewardWindowBitmap));
			this.itemImageCenterBitmap = bitmap;
			// Hides the two-item layout that showTwoVI may have left visible.
			container.setVisibility(RelativeLayout.GONE);
			itemImageCenter.setVisibility(ImageView.VISIBLE);
			//setting text    		    	          		
			if(textMessage!= null){
				// With a null message, the text from the previous show remains.
				message.setText(textMessage);
			}
			//bitmap
			if(itemImageCenterBitmap!= null && !itemImageCenterBitmap.isRecycled()){
				// A null or recycled bitmap leaves the view empty, since onDismiss cleared it.
				itemImageCenter.setImageBitmap(itemImageCenterBitmap);
	    	}
		    setClick(true);
			this.itemInfoListener = infoListener;
			itemInfoDialog.show();
		}
	}
	
	/**
	 * An item that is not local and has an empty path is downloaded first; otherwise it is shown
	 * at once. A null item is reported through onFailure instead of being shown.
	 */
	public void show(final StoreVirtualItem vi, final String resourceName, final String textMessage, final ItemInfoListener infoListener){
		TapFishUtil.callSystemGCAndFinalization();
		if(vi != null){
			if(!vi.isLocal() && vi.getPath().equalsIgnoreCase("")){
				virtualItems = new ArrayList<StoreVirtualItem>();
				virtualItems.add(vi);
				DownloadResourcesDialog.getInstance().downloadResources(virtualItems,"Downloading Resources ...", new DownloadResourcesListener() {
					
					@Override
					public void onDownloadStart() {
						
					}
					
					@Override
					public void onDownloadSuccess() {
						// Success is posted to the main looper so the dialog and views are touched
						// on the UI thread, whatever thread reports the download.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								showOneVI(vi, resourceName, textMessage, infoListener);
							}
						});
					}
					
					@Override
					public void onDownloadFailure(String error) {
						// Failure is forwarded directly without posting, and no dialog is shown.
						infoListener.onFailure(error);
					}
				}, true);				
			}else{
				showOneVI(vi, resourceName, textMessage, infoListener);
			}
		}else{
			infoListener.onFailure("Virtual item should not be null");
		}
	}
	
	private void showOneVI(final StoreVirtualItem vi, final String resourceName, final String textMessage, final ItemInfoListener infoListener){
		if(itemInfoDialog!= null && !itemInfoDialog.isShowing()){
			TapFishActivity.getActivity().DisableAllOperations();
			TextureManager.getInstance().unRegisterBitmap(rewardWindowBitmap);
			rewardWindowBitmap=TextureManager.getInstance().getNonCachedBitmap("itempreviewbg");
			rewardWindow.setBackgroundDrawable(new BitmapDrawable(rewardWindowBitmap));
			container.setVisibility(RelativeLayout.GONE);
			itemImageCenter.setVisibility(ImageView.VISIBLE);

			//setting text    		    	          		
			if(textMessage!= null){
				message.setText(textMessage);
			}

			//bitmap
			itemImageCenterBitmap = TextureManager.getInstance().getNonCachedBitmap(vi, resourceName);
			if(itemImageCenterBitmap!= null && !itemImageCenterBitmap.isRecycled()){
				itemImageCenter.setImageBitmap(itemImageCenterBitmap);
	    	}
		    setClick(true);
			this.itemInfoListener = infoListener;
			itemInfoDialog.show();
		}
	}
	
	/**
	 * Both items must be non-null. Only items that need downloading go into one batch. For
	 * example, a local vi1 and a remote vi2 with an empty path give a one-element list, and
	 * showTwoVI runs after that download succeeds. With nothing to download, it runs at once.
	 */
	public void show(final StoreVirtualItem vi1, final String resourceName1, final StoreVirtualItem vi2, final String resourceName2, final String textMessage, final ItemInfoListener infoListener){
		TapFishUtil.callSystemGCAndFinalization();
		virtualItems = new ArrayList<StoreVirtualItem>();
		if(vi1 != null && vi2 != null){
			if(!vi1.isLocal() && vi1.getPath().equalsIgnoreCase("")){
				virtualItems.add(vi1);
			}
			if(!vi2.isLocal() && vi2.getPath().equalsIgnoreCase("")){
				virtualItems.add(vi2);
			}
			if(virtualItems.size() > 0){
				DownloadResourcesDialog.getInstance().downloadResources(virtualItems,"Downloading Resources ...", new DownloadResourcesListener() {
					
					@Override
					public void onDownloadStart() {
						
					}
					
					@Override
					public void onDownloadSuccess() {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								showTwoVI(vi1, resourceName1, vi2, resourceName2,textMessage, infoListener);
							}
						});
					}
					
					@Override
					public void onDownloadFailure(String error) {
						infoListener.onFailure(error);
					}
				}, true);
			}else{
				showTwoVI(vi1, resourceName1, vi2, resourceName2,textMessage, infoListener);
			}
		}else{
			infoListener.onFailure("Virtual items should not be null");
		}
	}
	
	/**
	 * Switches to the side-by-side layout with names and thumbnails. The left image comes from
	 * getRotateBitmap and the right from getNonCachedBitmap. The info icons and progress bars are
	 * hidden because both bitmaps are obtained directly here.
	 */
	private void showTwoVI(final StoreVirtualItem vi1, final String resourceName1, final StoreVirtualItem vi2, final String resourceName2,final String textMessage, final ItemInfoListener infoListener){
		if(itemInfoDialog!= null && !itemInfoDialog.isShowing()){
			TapFishActivity.getActivity().DisableAllOperations();
			TextureManager.getInstance().unRegisterBitmap(rewardWindowBitmap);
			rewardWindowBitmap=TextureManager.getInstance().getNonCachedBitmap("itempreviewbg");
			rewardWindow.setBackgroundDrawable(new BitmapDrawable(rewardWindowBitmap));
			itemImageCenter.setVisibility(ImageView.GONE);
			info1.setVisibility(View.GONE);
			info2.setVisibility(View.GONE);
			pb1.setVisibility(View.GONE);
			pb2.setVisibility(View.GONE);
			container.setVisibility(RelativeLayout.VISIBLE);
			if(textMessage!= null){
				message.setText(textMessage);
			}
			name1.setText(vi1.getName());
			name2.setText(vi2.getName());
			itemImageLeftBitmap = TextureManager.getInstance().getRotateBitmap(vi1, resourceName1);
			if(itemImageLeftBitmap!= null && !itemImageLeftBitmap.isRecycled()){
				itemImageLeft.setImageBitmap(itemImageLeftBitmap);
			}
			
			itemImageRightBitmap = TextureManager.getInstance().getNonCachedBitmap(vi2, resourceName2);
			if(itemImageRightBitmap!= null && !itemImageRightBitmap.isRecycled()){
				itemImageRight.setImageBitmap(itemImageRightBitmap);
			}
			setClick(true);
			this.itemInfoListener = infoListener;
			itemInfoDialog.show();
			
		}
	}
	
	@Override
	public void onClick(View view) {
		int id=view.getId();
		// The dialog is cancelled before the listener runs. setClick(false) keeps a repeated tap
		// from firing another callback, and the next show enables both areas again.
		hide();
		setClick(false);
		switch (id) {
			// A tap on the main window calls onClickView; a tap on the bottom bar calls
			// onClickMessage.
			case R.id.relativeLayout1:
				if(itemInfoListener!= null){
					itemInfoListener.onClickView();
				}
				break;
			case R.id.bottomLayout:
				if(itemInfoListener!= null){
					itemInfoListener.onClickMessage();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Empty: the popup opens only through the overloads that take content.
	 */
	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		if(itemInfoDialog!= null){
			// cancel also dismisses the dialog, so the cleanup happens in onDismiss.
			itemInfoDialog.cancel();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// The listener is notified before game operations are re-enabled and before the bitmaps
		// are released.
		if(itemInfoListener!= null){
			itemInfoListener.onDismissListener();
		}
		setClick(true);
		TapFishActivity.getActivity().EnableAllOperations();
		// The background is detached before its bitmap is unregistered, so the view does not keep
		// drawing it.
		rewardWindow.setBackgroundDrawable(null);
		TextureManager.getInstance().unRegisterBitmap(rewardWindowBitmap);
		rewardWindowBitmap=null;
		// The item images are only detached: an uncached bitmap is not registered, and one that
		// was found cached is shared with other views, so unregistering would recycle it.
		itemImageCenter.setImageBitmap(null);
		itemImageCenterBitmap=null;
		itemImageLeft.setImageBitmap(null);
		itemImageLeftBitmap=null;
		itemImageRight.setImageBitmap(null);
		itemImageRightBitmap=null;
		// Drops this popup's entry from PopUpManager, which is keyed by its class.
		PopUpManager.getInstance().removeFromMap(getClass());
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back, menu and search are consumed so they cannot close the dialog; only a tap on the
		// window or bottom bar does. Other keys get default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}
		return false;
	}
	
	/**
	 * show passes true and a click passes false.
	 */
	private void setClick(boolean property){
		mainWindow.setEnabled(property);
		bottomLayout.setEnabled(property);
	}
}
