/*
 * Turns the event popup's download callbacks into an in-dialog preview. makeUI builds a listener
 * that, once the item's zip arrives, swaps the caller's dialog content for a reward view showing
 * the item's preview image and name. While downloading, the caller's view, its trigger button and
 * a given button list are disabled and the caller's Downloader overlay is shown; success, failure
 * and cancel re-enable them. Tapping the preview restores the original content. Bitmaps are
 * fetched uncached, and each is unregistered with TextureManager before it is replaced or when the
 * preview closes.
 */
package com.zaldano.dreamfishseasons.event.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;

import java.util.ArrayList;

/**
 * Adds only a factory; all preview state lives in each listener it returns.
 */
public class EventItemPreview extends EventDialogPopup {

  /**
   * Returns a new listener on each call, and each listener inflates its own reward view and loads
   * its own background bitmap.
   */
  public TapFishStoreItemZipListenerPNG makeUI(IStoreItemModel stm, View btn,
                                               View view, Dialog activeDialog,
                                               ArrayList<View> buttonToBeDisable) {
    return new TapFishStoreItemZipListenerPNG(stm, btn, view, activeDialog,
              buttonToBeDisable);

  }

  /**
   * Passes isFree true and a null obj to the parent, but overrides each of the parent's four
   * callbacks without calling super, so the parent's grant logic never runs for a preview.
   */
  public class TapFishStoreItemZipListenerPNG extends TapFishStoreItemZipListener {
    private ImageView        imgView                  = null;
    private View             rewardView                    = null;
    /**
     * The control that started the preview; it is disabled while downloading.
     */
    private View             btn                      = null;
    /**
     * Dialog content to restore when the preview closes. It also has to contain the Downloader
     * overlay and its text view.
     */
    private View             view                     = null;
    private Bitmap           previewBitmap            = null;
    private Dialog           activeDialog             = null;
    private RelativeLayout   rewardAttributeMainBg    = null;
    /**
     * Tapping the preview restores the caller's view and releases both bitmaps. The background is
     * loaded again the next time rewardView is shown.
     */
    View.OnClickListener     myListner                = new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                          activeDialog.setContentView(view);
                                                          enableAllButton();
                                                          imgView.setImageBitmap(null);
                                                          rewardAttributeMainBg
                                                                    .setBackgroundDrawable(null);
                                                          TextureManager
                                                                    .getInstance()
                                                                    .unRegisterBitmap(previewBitmap);
                                                          TextureManager
                                                                    .getInstance()
                                                                    .unRegisterBitmap(rewardAttributeMainBgBitmap);
                                                          previewBitmap = null;
                                                          rewardAttributeMainBgBitmap = null;
                                                        }

                                                      };
    /**
     * Looked up in the caller's view, separate from the outer popup's downloader field.
     */
    private RelativeLayout   downloader;
    private Bitmap           rewardAttributeMainBgBitmap;
    /**
     * Held by reference, so removeAllButton empties the caller's own list.
     */
    private ArrayList<View>  buttonToBeDisable;

    public TapFishStoreItemZipListenerPNG(IStoreItemModel stm, View btn,
                                          View view, Dialog activeDialog,
                                          ArrayList<View> buttonToBeDisable) {
      super(stm, true, null);
      LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rewardView = inflater.inflate(R.layout.rewards, null);
      this.btn = btn;
      this.view = view;
      this.activeDialog = activeDialog;
      // The caller's view must contain R.id.Downloader and R.id.TextView01. Otherwise the cast or
      // the setText call fails.
      downloader = (RelativeLayout) view.findViewById(R.id.Downloader);
      TextView downloadingText = (TextView) view
                .findViewById(R.id.TextView01);
      downloadingText.setText("Downloading.....");
      new GameUIManager().setTypeFace(downloadingText, 18);


      imgView = (ImageView) rewardView.findViewById(R.id.test_image);
      rewardAttributeMainBg = (RelativeLayout) rewardView
                .findViewById(R.id.rewardWindowMainBg);
      rewardAttributeMainBg.setBackgroundDrawable(null);
      TextureManager.getInstance().unRegisterBitmap(
                rewardAttributeMainBgBitmap);
      // The background is fetched uncached for each listener and released in myListner, onFail and
      // onCancel.
      rewardAttributeMainBgBitmap = TextureManager.getInstance().getNonCachedBitmap(
                "reward_attribute_bg");
      rewardAttributeMainBg.setBackgroundDrawable(new BitmapDrawable(
                rewardAttributeMainBgBitmap));

      imgView.setImageBitmap(null);

      TextView txtView = (TextView) rewardView.findViewById(R.id.imageText);
      this.buttonToBeDisable = buttonToBeDisable;

      // With a null stm, the caption keeps the layout's default text.
      if (stm != null) {
        txtView.setText(stm.getName());
      }
    }

    @Override
    public void onCancel() {
      // Restores the caller's content and re-enables everything. It then clears the button list
      // and releases the background.
      view.setEnabled(true);
      enableAllButton();
      btn.setEnabled(true);
      EventItemPreview.this.storeItemOnCancel();    
      activeDialog.setContentView(view);
      TransparentDialog.getInstance().hide();
      downloader.setVisibility(View.GONE);
      TransparentDialog.getInstance().hide();
      removeAllButton();
      releaseMainBg();
    }

    @Override
    public void onDownloadingStart() {
      // Locks the caller's view, the listed buttons and the trigger until a result arrives. The
      // outer storeItemOnDownoadingStart hook is not called here.
      view.setEnabled(false);
      disableAllButton();
      btn.setEnabled(false);
      downloader.setVisibility(View.VISIBLE);
      TransparentDialog.getInstance().hide();
    }

    @Override
    public void onFail(IStoreItemModel storeItemModel, Constants.StatusType errorType,
                       String errDesc) {
      view.setEnabled(true);
      enableAllButton();
      btn.setEnabled(true);      
      // Calls the outer instance's storeItemOnFail, so the unable-to-download message and its
      // claim-button reset still appear.
      EventItemPreview.this.storeItemOnFail();
      activeDialog.setContentView(view);
      TransparentDialog.getInstance().hide();
      downloader.setVisibility(View.GONE);
      removeAllButton();
      releaseMainBg();
    }

    @Override
    public void onSuccess(IStoreItemModel storeItemModel, String path) {
      view.setEnabled(true);
      enableAllButton();
      btn.setEnabled(true);
     
      // Sets the close handler before swapping the content, so a tap on the preview always leads
      // back.
      rewardView.setOnClickListener(myListner);
      activeDialog.setContentView(rewardView);
      downloader.setVisibility(View.GONE);
      TransparentDialog.getInstance().hide();
      // Reloads the background if an earlier close or failure released it.
      ensureMainBg();
      StoreVirtualItem vi = (StoreVirtualItem) storeItemModel;
      vi.setPath(path == null ? "" : path);
      TextureManager.getInstance().unRegisterBitmap(previewBitmap);
      // Picks the variant by store name: Backgrounds use "default", showerable Decorations use
      // "selected", and everything else uses "2". So a non-showerable Decoration previews its "2"
      // image.
      if (vi.getStoreName().equalsIgnoreCase("Backgrounds")) {
        previewBitmap = TextureManager.getInstance().getNonCachedBitmap(vi,
                  "default");
      } else if (vi.getStoreName().equalsIgnoreCase("Decorations")
                && vi.isShowerable()) {
        previewBitmap = TextureManager.getInstance().getNonCachedBitmap(vi,
                  "selected");
      } else {
        previewBitmap = TextureManager.getInstance().getNonCachedBitmap(vi,
                  "2");
      }

      imgView.setImageBitmap(previewBitmap);

      // Once the list is cleared and dropped, later callbacks of this listener no longer touch
      // those buttons.
      removeAllButton();
    }

    /**
     * Shows an already available bitmap with a caller-chosen caption, with no download. The bitmap
     * is not stored in previewBitmap, so closing the preview does not unregister it. The button
     * list is re-enabled but not cleared.
     */
    public void showCurrentPreviewImage(String message, Bitmap bitmap) {
      view.setEnabled(true);
      enableAllButton();
      btn.setEnabled(true);
      
      rewardView.setOnClickListener(myListner);
      activeDialog.setContentView(rewardView);
      downloader.setVisibility(View.GONE);
      TransparentDialog.getInstance().hide();
      ensureMainBg();
      imgView.setImageBitmap(bitmap);
      TextView txtView = (TextView) rewardView.findViewById(R.id.imageText);
      txtView.setText(message);
    }

    /**
     * Detaches the drawable before unregistering the bitmap, and nulls the field so ensureMainBg
     * loads it again.
     */
    private void releaseMainBg() {
      rewardAttributeMainBg.setBackgroundDrawable(null);
      TextureManager.getInstance().unRegisterBitmap(rewardAttributeMainBgBitmap);
      rewardAttributeMainBgBitmap = null;
    }

    private void ensureMainBg() {
      if (rewardAttributeMainBgBitmap == null) {
        rewardAttributeMainBgBitmap = TextureManager.getInstance().getNonCachedBitmap(
                  "reward_attribute_bg");
        rewardAttributeMainBg.setBackgroundDrawable(new BitmapDrawable(
                  rewardAttributeMainBgBitmap));
      }
    }

    /**
     * Null entries in the list are skipped.
     */
    private void disableAllButton(){
    	if(buttonToBeDisable!=null){
    		for(int i = 0 ; i <buttonToBeDisable.size();i++){
    			if(buttonToBeDisable.get(i)!=null){
    				buttonToBeDisable.get(i).setEnabled(false);
    			}
    		}
    	}
    }
    private void enableAllButton(){
    	if(buttonToBeDisable!=null){
    		for(int i = 0 ; i <buttonToBeDisable.size();i++){
    			if(buttonToBeDisable.get(i)!=null){
    				buttonToBeDisable.get(i).setEnabled(true);
    			}
    		}
   		}
      }
    
    /**
     * Clears the list object the caller passed in, then drops the reference, so enableAllButton
     * and disableAllButton become no-ops.
     */
    private void removeAllButton(){
    	if(buttonToBeDisable!=null){
    		buttonToBeDisable.clear();
    	}
    	buttonToBeDisable = null; 
    }
  }

}
