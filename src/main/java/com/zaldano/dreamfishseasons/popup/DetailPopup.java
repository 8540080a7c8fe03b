/*
 * Displays a details panel for one tank item, either a decoration or a plant, with buttons to move
 * it, put it in inventory, sell it, flip it or bring it to front, each passed on to a
 * DetailPopupListener. One shared instance comes from getInstance. Each show method fills the
 * panel from the item's virtual item (name, selling price, image), disables other game operations
 * and sets PopUpManager's detail flag. A click disables every button before dispatching the
 * action. When the dialog is dismissed, its listener re-enables game operations and discards the
 * shared instance and all its views, so the next getInstance builds a new panel from the layout.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.listener.DetailPopupListener;

/**
 * Serves as the click listener for all six panel buttons; onClick tells them apart by view id.
 */
public class DetailPopup implements View.OnClickListener {

	/**
	 * Set back to null by the dismiss listener and by onDestroy, so getInstance creates a new
	 * panel after either.
	 */
	private static DetailPopup detailPopup = null;

	public Button moveButton = null;
	public Button inventoryButton = null;
	public Button sellButton = null;
	public Button flipButton = null;
	public Button frontButton = null;
	public Button closeButton = null;
	private TextView staticText = null;
	public TextView dpanelHeadText = null;
	private TextView coinsText = null;
	private ImageView itemImage = null;
	private Bitmap titleBitmap = null;
	private View view = null;
	private Dialog detailsDialog = null;
	private DetailPopupListener detailPopupListener = null;
	/**
	 * The item on display; each show method sets one of these and clears the other, so at most one
	 * is non-null, and the button handlers check decoration first.
	 */
	private Decoration decoration = null;
	private Plant plant = null;

	/**
	 * Inflates the decorationpopup layout with BaseActivity's context, which is also cast to
	 * Activity, so that context must be an Activity. Labels come from GapiConfig messages, except
	 * the front button's literal text. Button actions go to a PlantDecorationPopupListener.
	 */
	private DetailPopup() {

		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.decorationpopup,
				(ViewGroup) (((Activity) BaseActivity.getContext())
						.findViewById(R.layout.game)));

		detailsDialog = new Dialog(BaseActivity.getContext(),
				R.style.Transparent);
		detailsDialog.setContentView(view);
		detailsDialog.setOnDismissListener(onDismissListener);

		// getting all the textviews and buttons
		moveButton = (Button) view.findViewById(R.id.dpanel_move);
		inventoryButton = (Button) view.findViewById(R.id.dpanel_inventory);
		sellButton = (Button) view.findViewById(R.id.dpanel_sell);
		flipButton = (Button) view.findViewById(R.id.dpanel_flip);
		frontButton = (Button) view.findViewById(R.id.dpanel_front);
		closeButton = (Button) view.findViewById(R.id.decorationpopup_closeBtn);
		staticText = (TextView) view.findViewById(R.id.dpanel_statictext);
		// These views are found through the dialog rather than the inflated view, which works
		// because setContentView has already attached that view to it.
		dpanelHeadText = (TextView) detailsDialog
				.findViewById(R.id.dpanel_headtext);
		coinsText = (TextView) detailsDialog
				.findViewById(R.id.dpanel_coinsstatus);

		itemImage = (ImageView) detailsDialog
				.findViewById(R.id.dpanel_imagebtn);

		if (view != null) {
			view.setDrawingCacheEnabled(false);
		}
		moveButton.setDrawingCacheEnabled(false);
		inventoryButton.setDrawingCacheEnabled(false);
		sellButton.setDrawingCacheEnabled(false);
		flipButton.setDrawingCacheEnabled(false);
		frontButton.setDrawingCacheEnabled(false);
		closeButton.setDrawingCacheEnabled(false);
		staticText.setDrawingCacheEnabled(false);
		dpanelHeadText.setDrawingCacheEnabled(false);
		coinsText.setDrawingCacheEnabled(false);
		itemImage.setDrawingCacheEnabled(false);

		new GameUIManager().setStandardButton(moveButton,
				R.layout.button_pressed);
		new GameUIManager().setStandardButton(inventoryButton,
				R.layout.button_pressed);
		new GameUIManager().setStandardButton(sellButton,
				R.layout.button_pressed);
		new GameUIManager().setStandardButton(flipButton,
				R.layout.button_pressed);
		new GameUIManager().setStandardButton(frontButton,
				R.layout.button_pressed);

		new GameUIManager().setTypeFace(staticText, 0);
		new GameUIManager().setTypeFace(dpanelHeadText, 0);
		new GameUIManager().setTypeFace(coinsText, 0);

		// setting the text
		moveButton.setText(GapiConfig.getInstance().getMsgById("move"));
		inventoryButton.setText(GapiConfig.getInstance().getMsgById(
				"inventory"));
		sellButton.setText(GapiConfig.getInstance().getMsgById("sell"));
		flipButton.setText(GapiConfig.getInstance().getMsgById(
				"detail_popup_flip"));
		frontButton.setText("Bring To Front");
		staticText.setText(GapiConfig.getInstance().getMsgById(
				"detail_popup_selling_price"));

		// setting listeners for buttons
		moveButton.setOnClickListener(this);
		inventoryButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);
		flipButton.setOnClickListener(this);
		frontButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		detailPopupListener = new PlantDecorationPopupListener();

	}

	public static DetailPopup getInstance() {
		if (detailPopup == null) {
			detailPopup = new DetailPopup();
		}
		return detailPopup;
	}

	/**
	 * Does nothing once the dismiss listener has cleared view, so a reference kept after dismissal
	 * cannot reopen the panel. Inventory and sell stay enabled unless the folklore activity is
	 * current and the decoration's pre-added value in the folklore decoration table is 1; in that
	 * case both are disabled and given the grayed-out background.
	 */
	public void show(Decoration decoration) {
		if (view != null) {

			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().DisableAllOperations();
			}

			// Turned back on here because onClick disables every button before it dispatches.
			closeButton.setEnabled(true);
			moveButton.setEnabled(true);
			flipButton.setEnabled(true);
			frontButton.setEnabled(true);

			// The current activity is identified by comparing the context's class name with the
			// folklore activity's class name.
			if (BaseActivity.getContext().getClass().getName()
					.equals(TapFishFolkloreActivity.class.getName())) {
				int key = decoration.getPrimaryKey();
				if (TapFishDataHelper.getInstance()
						.getPreAddedValueFromFLDecorationTable(key) == 1) {
					inventoryButton.setEnabled(false);
					sellButton.setEnabled(false);

					NinePatchDrawable bg = (NinePatchDrawable) BaseActivity
							.getContext()
							.getResources()
							.getDrawable(
									R.drawable.popup_rounded_button_grayedout);
					inventoryButton.setBackgroundDrawable(bg);
					// Padding is reset after the background swap, since a nine-patch background
					// brings its own padding.
					inventoryButton.setPadding(0, 0, 0, 0);
					sellButton.setBackgroundDrawable(bg);
					sellButton.setPadding(0, 0, 0, 0);

				} else {
					inventoryButton.setEnabled(true);
					sellButton.setEnabled(true);
				}

			} else {
				inventoryButton.setEnabled(true);
				sellButton.setEnabled(true);
			}

			TankManager.getInstance().deselectItem();
			PopUpManager.getInstance().isDetailPopupShowing = true;
			this.decoration = decoration;
			// Cleared so the button handlers act on this decoration and not on a previously shown
			// plant.
			plant = null;

			dpanelHeadText.setText(decoration.getName());

			coinsText.setText(""
					+ decoration.getVirtualItem().getSellingPrice());

			// The bitmap is loaded without the cache; the reference is kept in titleBitmap and
			// dropped when the dialog is dismissed.
			titleBitmap = TextureManager.getInstance().getNonCachedBitmap(
					decoration.getVirtualItem(), "2");
			itemImage.setImageBitmap(titleBitmap);

			detailsDialog.show();

		}
	}

	/**
	 * Follows the same steps as the decoration version, but the pre-added check reads the folklore
	 * plant table and the decoration reference is cleared.
	 */
	public void show(Plant plant) {
		if (view != null) {

			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().DisableAllOperations();
			}

			closeButton.setEnabled(true);
			moveButton.setEnabled(true);
			flipButton.setEnabled(true);
			frontButton.setEnabled(true);

			if (BaseActivity.getContext().getClass().getName()
					.equals(TapFishFolkloreActivity.class.getName())) {
				int key = plant.getPrimaryKey();
				if (TapFishDataHelper.getInstance()
						.getPreAddedValueFromFLPlantTable(key) == 1) {
					inventoryButton.setEnabled(false);
					sellButton.setEnabled(false);

					NinePatchDrawable bg = (NinePatchDrawable) BaseActivity
							.getContext()
							.getResources()
							.getDrawable(
									R.drawable.popup_rounded_button_grayedout);
					inventoryButton.setBackgroundDrawable(bg);
					inventoryButton.setPadding(0, 0, 0, 0);
					sellButton.setBackgroundDrawable(bg);
					sellButton.setPadding(0, 0, 0, 0);

				} else {
					inventoryButton.setEnabled(true);
					sellButton.setEnabled(true);
				}

			} else {
				inventoryButton.setEnabled(true);
				sellButton.setEnabled(true);
			}

			TankManager.getInstance().deselectItem();
			PopUpManager.getInstance().isDetailPopupShowing = true;
			this.plant = plant;
			this.decoration = null;

			dpanelHeadText.setText(plant.getName());

			coinsText
					.setText("" + plant.getVirtualItem().getSellingPrice());

			titleBitmap = TextureManager.getInstance().getNonCachedBitmap(
					plant.getVirtualItem(), "2");
			itemImage.setImageBitmap(titleBitmap);

			detailsDialog.show();

		}
	}

	@Override
	public void onClick(View view) {
		int id = ((Button) view).getId();

		if (closeButton != null)
			closeButton.setEnabled(false);
		if (moveButton != null)
			moveButton.setEnabled(false);
		if (sellButton != null)
			sellButton.setEnabled(false);
		if (flipButton != null)
			flipButton.setEnabled(false);
		if (frontButton != null)
			frontButton.setEnabled(false);
		if (inventoryButton != null)
			inventoryButton.setEnabled(false);

		switch (id) {
		case R.id.dpanel_move:
			if (detailPopupListener != null) {
				if (decoration != null) {
					detailPopupListener.onMove(decoration);
				} else if (plant != null) {
					detailPopupListener.onMove(plant);
				}
			}
			break;

		case R.id.dpanel_inventory:

			if (detailPopupListener != null) {

				// In the folklore activity the move to inventory is confirmed first: Ok hands the
				// item to onInventory, while Cancel or dismissing the confirmation closes both
				// dialogs without storing it.
				if (TapFishBaseActivity.getActivity().getClass().getName()
						.equals(TapFishFolkloreActivity.class.getName())) {

					DialogManager
							.getInstance()
							.show("Items in inventory are not allowed to be placed back in event aquarium. Move items to inventory and get them back in your main game tank/aquarium.",
									"Inventory!", "Ok", "Cancel", true, true,
									new DialogNotificationListener() {
										@Override
										public void onCancel() {
											DetailPopup.getInstance().hide();
											DialogManager.getInstance().hide();
										}

										@Override
										public void onOk() {
											DialogManager.getInstance().hide();

											// The item fields are read when Ok is pressed, not
											// when the confirmation opened.
											if (decoration != null) {
												detailPopupListener
														.onInventory(decoration);
											} else if (plant != null) {
												detailPopupListener
														.onInventory(plant);
											}

										}

										@Override
										public void onDismiss() {
											DetailPopup.getInstance().hide();
											DialogManager.getInstance().hide();
										}

										@Override
										public void onClose() {
										}
									});

				} else {

					if (decoration != null) {
						detailPopupListener.onInventory(decoration);
					} else if (plant != null) {
						detailPopupListener.onInventory(plant);
					}
				}
			}

			break;

		case R.id.dpanel_sell:
			if (detailPopupListener != null) {
				if (decoration != null) {
					detailPopupListener.onSell(decoration);
				} else if (plant != null) {
					detailPopupListener.onSell(plant);
				}
			}
			if (closeButton != null)
				closeButton.setEnabled(true);

			break;

		case R.id.dpanel_flip:
			if (detailPopupListener != null) {
				if (decoration != null) {
					detailPopupListener.onFlip(decoration);
				} else if (plant != null) {
					detailPopupListener.onFlip(plant);
				}
			}
			break;

		case R.id.dpanel_front:
			if (detailPopupListener != null) {
				if (decoration != null) {
					detailPopupListener.onFront(decoration);
				} else if (plant != null) {
					detailPopupListener.onFront(plant);
				}
			}
			break;

		// Closing goes through hide, so the dismiss listener's teardown runs.
		case R.id.decorationpopup_closeBtn:
			hide();
			break;

		default:
			break;
		}

	}

	/**
	 * Cancelling the dialog dismisses it, which runs onDismissListener and tears this instance
	 * down. The detail flag in PopUpManager is cleared even when the dialog was not showing.
	 */
	public void hide() {
		if (detailsDialog != null && detailsDialog.isShowing()) {
			detailsDialog.cancel();
		}
		PopUpManager.getInstance().isDetailPopupShowing = false;
	}

	/**
	 * Restores the buttons' enabled state, except sell and inventory inside the folklore activity.
	 * It then releases the image, re-enables game operations, and nulls the shared instance and
	 * every field. After this the object does nothing: show returns at once because view is null,
	 * and onClick's null checks skip the cleared buttons and listener.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (closeButton != null)
				closeButton.setEnabled(true);
			if (moveButton != null)
				moveButton.setEnabled(true);
			if (sellButton != null)
				if (!BaseActivity.getContext().getClass().getName()
						.equals(TapFishFolkloreActivity.class.getName()))
					sellButton.setEnabled(true);
			if (flipButton != null)
				flipButton.setEnabled(true);
			if (inventoryButton != null)
				if (!BaseActivity.getContext().getClass().getName()
						.equals(TapFishFolkloreActivity.class.getName()))
					inventoryButton.setEnabled(true);
			if (frontButton != null)
				frontButton.setEnabled(true);

			if (itemImage != null) {
				itemImage.setImageBitmap(null);
			}

			titleBitmap = null;
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().EnableAllOperations();
			}
			detailPopup = null;
			moveButton = null;
			inventoryButton = null;
			sellButton = null;
			flipButton = null;
			closeButton = null;
			staticText = null;
			dpanelHeadText = null;
			coinsText = null;
			itemImage = null;
			titleBitmap = null;
			view = null;
			detailsDialog = null;
			detailPopupListener = null;
			decoration = null;
			plant = null;

		}
	};

	/**
	 * Drops the shared instance without dismissing its dialog or clearing its fields; the next
	 * getInstance inflates a new panel.
	 */
	public static void onDestroy() {
		detailPopup = null;
	}
}
