/*
 * Shows a modal dialog that previews a spin-to-win reward: a name line, a type line, an optional
 * description and an image. The constructor builds the dialog from a layout and wires its
 * listeners. The item overload of show either fills the dialog at once or first downloads the
 * item's thumbnail and fills it on success. The other overload takes a ready bitmap. Back, menu
 * and search keys are swallowed, so the close button is the way out. onDismiss clears shared
 * state, forwards to the caller's listener and nulls view and dialog, so after one dismissal every
 * later show call does nothing.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

import java.util.ArrayList;

public class SpinToWinRewardViewPopUp implements View.OnClickListener,DialogInterface.OnKeyListener,DialogInterface.OnDismissListener{

	private Dialog dialog = null;
	private View view = null;
	private Button closeButton=null;	
	private TextView name = null;
	private TextView type = null;
	private ImageView itemImageView = null;
	private TextView description = null;
	private TextView descriptionTag = null;
	/**
	 * Caller's listener, stored by each show path and called from onDismiss after this class has
	 * done its own cleanup.
	 */
	private DialogInterface.OnDismissListener myDismissListener = null;
	/**
	 * Bitmap fetched from TextureManager for item previews; dropped again on dismiss.
	 */
	private Bitmap previewBitmap = null;


	public SpinToWinRewardViewPopUp() {

		// The inflater is only checked for null; the view itself comes from ViewFactory.
		LayoutInflater li = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(li!=null)
		{
			view = ViewFactory.getInstance().getView(R.layout.spintowin_items_popup);

			if(view!=null) {
				name = (TextView) view.findViewById(R.id.name);
				type = (TextView) view.findViewById(R.id.type);
				description = (TextView) view.findViewById(R.id.descriptionText);
				descriptionTag = (TextView) view.findViewById(R.id.description);

				closeButton=(Button)view.findViewById(R.id.closeButton);
				itemImageView =(ImageView) view.findViewById(R.id.itemImageView);

				closeButton.setOnClickListener(this);

				new GameUIManager().setTypeFace(name);
				new GameUIManager().setTypeFace(type);
				new GameUIManager().setTypeFace(description);
				new GameUIManager().setTypeFace(descriptionTag);

				// Bolds whatever text the layout already gave the description label; this runs
				// once per instance.
				descriptionTag.setText(Html.fromHtml("<b>" + descriptionTag.getText() + "</b>"));

				// Starts with no image, so a show call that has no usable bitmap leaves the
				// picture blank.
				itemImageView.setImageBitmap(null);
				itemImageView.setDrawingCacheEnabled(false);

				dialog = new Dialog(BaseActivity.getContext(), R.style.LigthGrey);
				dialog.setContentView(view);
				dialog.setOnKeyListener(this);
				dialog.setOnDismissListener(this);
			}
		}
	}

	/**
	 * Chooses a path by item. A non-empty thumbnail path, or an empty path on a local item, fills
	 * and shows at once. An empty path on a non-local item downloads first. A null item is
	 * described by the description text alone, in populateInfoPopup.
	 */
	public void show(StoreVirtualItem itemToPreview,String description,DialogInterface.OnDismissListener listener){
		if(view!=null)
		{
			if(itemToPreview!=null)
			{
				// The thumbnail path must not be null, since equals is called on it.
				if(!itemToPreview.getThumbnailPath().equals(""))
				{
					populateInfoPopup(itemToPreview,description,listener);
					dialog.show();
				}
				else
				{
					if(itemToPreview.isLocal())
					{
						populateInfoPopup(itemToPreview,description,listener);
						dialog.show();
					}
					else
					{
						downloadInfoImageandShow(itemToPreview,description,listener);
					}
				}
			}
			else
			{
				populateInfoPopup(itemToPreview,description,listener);
				dialog.show();
			}
		}
	}

	/**
	 * Shows a reward whose bitmap the caller already holds. Both the name and type lines are
	 * filled from itemName. The description must not be null, because equalsIgnoreCase is called
	 * on it. An empty description hides both the label and the text.
	 */
	public void show(String itemName,Bitmap result,String description,NewSpinForFreePopUp.MyPopDismissListner listner){
		TapFishUtil.callSystemGCAndFinalization();
		if(view!=null)
		{
			myDismissListener = listner;
			actionOnUI(true);
			name.setText(Html.fromHtml("<b>" +"Name :" +"</b>    "+itemName ));
			type.setText(Html.fromHtml("<b>" +"Type :"+"</b>    "+itemName ));
			if(description.equalsIgnoreCase("")){
				descriptionTag.setVisibility(View.GONE);
				this.description.setVisibility(View.GONE);
			}
			else
			{
				descriptionTag.setVisibility(View.VISIBLE);
				this.description.setVisibility(View.VISIBLE);
				this.description.setText(description);
			}

			// A null or recycled bitmap is skipped, so the image view keeps what it had.
			if(itemImageView != null && result !=null && !result.isRecycled()){
				itemImageView.setImageBitmap(result);
			}
			dialog.show();
		}
	}

	/**
	 * Cancelling the dialog leads to its dismiss listener, so onDismiss runs the cleanup.
	 */
	public void hide(){
		dialog.cancel();
	}

	@Override
	public void onClick(View v) {

		// Disables the close button while the click is handled. Only the default branch re-enables
		// it. After a close, it stays disabled until onDismiss enables it again.
		actionOnUI(false);

		int id = v.getId();
		switch(id){

		case R.id.closeButton:
			hide();
			break;

		default:

			actionOnUI(true);
		}
	}

	private void actionOnUI(boolean actionOnUi){
		closeButton.setEnabled(actionOnUi);
	}

	// Consume back, menu and search keys while the popup is showing
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		if(keyCode  == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}
		return false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the flag that populateInfoPopup set when the popup was filled.
		PopUpManager.getInstance().isInfoDialogShowing=false;
		actionOnUI(true);
		itemImageView.setImageBitmap(null);
		previewBitmap = null;
		if(myDismissListener != null)
		{
			myDismissListener.onDismiss(dialog);
		}
		// Nulling these makes every later show call skip its work, since both overloads check view
		// first.
		view=null;
		this.dialog=null;
	}

	public TextView getName(){

		return name;
	}

	public TextView getType(){

		return type;
	}

	public TextView getDescription(){

		return description;
	}

	/**
	 * Fills the views and stores the listener; the caller then calls dialog.show. It also marks
	 * the info popup as showing in PopUpManager. The description must not be null.
	 */
	private void populateInfoPopup(StoreVirtualItem itemToPreview,String desc,DialogInterface.OnDismissListener listener)
	{
		myDismissListener = listener;
		PopUpManager.getInstance().isInfoDialogShowing = true;
		actionOnUI(true);

		if(itemToPreview!=null)
		{
			name.setText(Html.fromHtml("<b>" +"Name :" +"</b>    "+itemToPreview.getName() ));

			String type = "";
			if(itemToPreview.isLocal())
			{
				// Local items load their bitmap under the "store" key, and background-store items
				// under "default". Every other item loads the thumb.png under its thumbnail path;
				// the decoration branch and the last branch request the same path.
				previewBitmap = TextureManager.getInstance().getBitmap(itemToPreview,"store");
			}
			else{

				if(itemToPreview.getStoreName().equalsIgnoreCase("Backgrounds")){
					previewBitmap = TextureManager.getInstance().getBitmap(itemToPreview, "default");
				}
				else if(itemToPreview.getStoreName().equalsIgnoreCase("Decorations") && itemToPreview.isShowerable())
				{
					previewBitmap = TextureManager.getInstance().getBitmap(itemToPreview.getThumbnailPath()+"/thumb.png");
				}
				else
				{
					previewBitmap = TextureManager.getInstance().getBitmap( itemToPreview.getThumbnailPath()+"/thumb.png");
				}
			}

			// The type label comes from the store-visible id. Ids not listed here leave the label
			// empty after "Type :".
			switch (itemToPreview.getStoreVisibleId()) {
			case 1:
				type = "Background";
				break;
			case 2:
				type = "Fish";
				break;
			case 4:
				type = "Decoration";
				break;
			case 5:
				type = "Fish";
				break;
			case 6:
				type = "Plant";
				break;
			case 7:
				type = "Food Brick";
				break;
			case 23:
				type = "Event Item";
				break;

			default:
				break;
			}

			this.type.setText(Html.fromHtml("<b>" +"Type :" +"</b>    "+type ));

			if(desc.equalsIgnoreCase("")){
				descriptionTag.setVisibility(View.GONE);
				this.description.setVisibility(View.GONE);
			}
			else
			{
				descriptionTag.setVisibility(View.VISIBLE);
				this.description.setVisibility(View.VISIBLE);
				this.description.setText(desc);
			}

			// The image is replaced only when the loaded bitmap exists and has not been recycled.
			if(itemImageView != null && previewBitmap !=null && !previewBitmap.isRecycled()){
				itemImageView.setImageBitmap(previewBitmap);
			}
		}
		else
		{
			// With no item, the description text picks the reward. It is checked,
			// case-sensitively, for "bucks", "coins", "sonar", "points" and "xp" in that order,
			// and the first match wins. For example, "500 coins" gets the coins texture and the
			// type Currency. If nothing matches, name, type and image keep their earlier contents.
			descriptionTag.setVisibility(View.GONE);
			this.description.setVisibility(View.GONE);

			if(desc.contains("bucks")){
				name.setText(Html.fromHtml("<b>" +"Name :" +"</b>    "+desc ));
				Bitmap result =TextureManager.getInstance().getBitmap("bucks");
				itemImageView.setImageBitmap(result);
				type.setText(Html.fromHtml("<b>" +"Type :" +"</b>    Currency"));
			}
			else if(desc.contains("coins")){
				name.setText(Html.fromHtml("<b>" +"Name :" +"</b>    "+desc ));
				Bitmap result =TextureManager.getInstance().getBitmap("coins");
				itemImageView.setImageBitmap(result);
				type.setText(Html.fromHtml("<b>" +"Type :" +"</b>    Currency"));
			}
			else if(desc.contains("sonar")){
				name.setText(Html.fromHtml("<b>" +"Name :" +"</b>    "+desc ));
				Bitmap result =TextureManager.getInstance().getBitmap("reward_sonar");
				itemImageView.setImageBitmap(result);
				type.setText(Html.fromHtml("<b>" +"Type :" +"</b>    Special Item"));
			}
			else if(desc.contains("points")){
				name.setText(Html.fromHtml("<b>" +"Name :" +"</b>    "+desc ));
				Bitmap result =TextureManager.getInstance().getBitmap("reward_event_points");
				itemImageView.setImageBitmap(result);
				type.setText(Html.fromHtml("<b>" +"Type :" +"</b>    Special Item"));
			}
			else if(desc.contains("xp")){
				name.setText(Html.fromHtml("<b>" +"Name :" +"</b>    "+desc ));
				Bitmap result =TextureManager.getInstance().getBitmap("reward_xp");
				itemImageView.setImageBitmap(result);
				type.setText(Html.fromHtml("<b>" +"Type :" +"</b>    Special Item"));
			}
		}
	}

	/**
	 * Wraps the one item in a list for the thumbnail downloader. On success it hides the progress
	 * dialog, then fills and shows this popup. The parameter shadows the field of the same name,
	 * so the callback passes on the caller's listener.
	 */
	private void downloadInfoImageandShow(final StoreVirtualItem itemToPreview, final String desc, final DialogInterface.OnDismissListener myDismissListener) {

		ArrayList<StoreVirtualItem> items = new ArrayList<StoreVirtualItem>();
		items.add(itemToPreview);

		if(items.size()>0)
		{
			DownloadResourcesDialog.getInstance().downloadThumbnailResources(items, "Downloading Resource Image...", new DownloadResourcesListener() {

				@Override
				public void onDownloadSuccess() {
					DownloadResourcesDialog.getInstance().hide();
					populateInfoPopup(itemToPreview,desc,myDismissListener);
					dialog.show();
				}

				@Override
				public void onDownloadStart() {	}

				@Override
				public void onDownloadFailure(final String error) {


					// The failure handling is posted to the main looper because it touches dialogs
					// and the activity.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {

							// A failure reported with this exact message, in any letter case, gets
							// its own storage dialog, and the activity's items and operations are
							// re-enabled.
							if(error != null && error.equalsIgnoreCase("No space left on device")){
								DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false, unableToPreview);
								TapFishActivity.getActivity().setItemsEnabled();
								TapFishActivity.getActivity().EnableAllOperations();
							}
							else
							{
								// When offline, the progress dialog is hidden and a message built
								// from GapiConfig strings is shown. Each of its button callbacks
								// only hides DialogManager's dialog.
								if (!TapFishUtil.isConnectedToInternet()) {
									final DialogNotificationListener connectionListener = new DialogNotificationListener() {
										@Override
										public void onOk() {

											DialogManager.getInstance().hide();
										}
										@Override
										public void onDismiss() {
											DialogManager.getInstance().hide();
										}
										@Override
										public void onClose() {
										}
										@Override
										public void onCancel() {
											DialogManager.getInstance().hide();
										}
									};

									DownloadResourcesDialog.getInstance().hide();
									DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), GapiConfig.getInstance().getMsgById("no_internet_connection"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, connectionListener);
									TapFishActivity.getActivity().setItemsEnabled();
									TapFishActivity.getActivity().EnableAllOperations();
								}
								else
								{
									// When online, the failure gets a generic server message that
									// reuses unableToPreview.
									DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect", "OK", null, true, false, unableToPreview);
								}
							}
						}
					});

				}

			},true);
		}
	}

	/**
	 * Shared handler for the failure dialogs: OK hides the message dialog, and dismissing it hides
	 * the download progress dialog.
	 */
	private DialogNotificationListener unableToPreview = new DialogNotificationListener(){

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss() {
			DownloadResourcesDialog.getInstance().hide();
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onClose() {

		}
	};
}
