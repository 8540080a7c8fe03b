/*
 * Shows a transparent full-screen dialog listing the virtual items of one store category, taken
 * from MinigameHandler and filtered so hidden items appear only when owned. The constructor
 * inflates the layout, wires the close button and the dismiss listener, and builds the dialog.
 * Each show() call builds a fresh VirtualItemAdapter and then opens the dialog. Closing through
 * the cross button cancels the dialog, which also fires the dismiss listener, so destroyAllObjects
 * runs on both paths. The isClicked flag is shared between this popup and the adapter's row click
 * listener, so only one tap is handled at a time.
 */
package com.zaldano.dreamfishseasons.popup.minigames;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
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
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.minigame.MinigameHandler;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * MiniGamesPopUp shows the mini games of a category in a list.
 * 
 *
 */
public class MiniGameItemsPopUp implements View.OnClickListener {

	/**
	 * Emptied each time a category is populated.
	 */
	public HashMap<StoreCategoryModel, View> modelVewMap;

	private View view = null;
	private Button crossButton = null;

	private TextView titleText = null;
	private ListView miniGamesListView = null;
	private Dialog miniGamesDialog = null;
	/**
	 * Set true while a row tap is handled; the adapter's clickListener ignores taps until it is
	 * reset to false.
	 */
	private boolean isClicked = false;

	private StoreListener storeListener = null;

	/**
	 * Instantiates a new mini games pop up.
	 */
	public MiniGameItemsPopUp() {
		initItemsUI();
	}

	/**
	 * Method called to create UI components of the MiniGames PopUp and to add
	 * transparent dialog then create and add other components.
	 */
	public void initItemsUI() {
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// BaseActivity.getContext() must be an Activity here, because it is cast to call
		// findViewById for the parent argument.
		view = inflater.inflate(R.layout.mini_games, (ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.game));
		crossButton = (Button) view.findViewById(R.id.miniGames_closeBtn);
		titleText = (TextView) view.findViewById(R.id.TitleTextView);
		miniGamesListView = (ListView) view.findViewById(R.id.miniGamesListView);
		GameUIManager guiManager = new GameUIManager();
		guiManager.setTypeFace(titleText, 0);

		// Disable Drawing Cache for Dialog
		titleText.setDrawingCacheEnabled(false);
		crossButton.setDrawingCacheEnabled(false);
		miniGamesListView.setDrawingCacheEnabled(false);

		if (view != null)
			view.setDrawingCacheEnabled(false);

		miniGamesDialog = new Dialog(BaseActivity.getContext(),
				com.zaldano.dreamfishseasons.R.style.Transparent);

		crossButton.setOnClickListener(this);
		miniGamesDialog.setOnDismissListener(onDismissListener);

		// The content view gets ViewFactory's standard width and height, and scaleView then runs
		// on that same inflated view.
		miniGamesDialog.setContentView(view, new ViewGroup.LayoutParams((int) ViewFactory.getInstance()
				.getStandardWidth(), (int) ViewFactory.getInstance().getStandardHeight()));

		ViewFactory.getInstance().scaleView(view);

		modelVewMap = new HashMap<StoreCategoryModel, View>();
	}

	/**
	 * Shows the mini games pop up.
	 * 
	 * @param model
	 *            - the category of mini games.
	 */
	public void show(StoreCategoryModel model) {
		MinigameHandler handler = MinigameHandler.getInstance();
		// The handler supplies the category's items unfiltered, and the adapter decides which of
		// them become rows.
		ArrayList<StoreVirtualItem> list = handler.getCategoryVirtualItemsList(model);
		// populate the layout with the corresponding category mini games.
		populateCategoryLayout(list, list.size());
		miniGamesDialog.show();
		// Runs after show(), so the dialog is already displayed when the collection is requested.
		TapFishUtil.callSystemGCAndFinalization();
	}

	/**
	 * Populate category layout with the provided category mini games list.
	 * 
	 * @param vItem
	 *            - the list of virtual item in a specific series.
	 * @param listSize
	 *            - the total size of mini games list.
	 */
	private void populateCategoryLayout(ArrayList<StoreVirtualItem> vItem, int listSize) {
		modelVewMap.clear();
		// listSize goes into the constructor's first parameter, which the constructor never reads;
		// getCount uses the filtered list instead.
		VirtualItemAdapter vItemAdapter = new VirtualItemAdapter(listSize, vItem, miniGamesListView);
		miniGamesListView.setAdapter(vItemAdapter);
		miniGamesListView.setVisibility(View.VISIBLE);
	}

	/**
	 * CallBack for controls
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.miniGames_closeBtn:
			hide();
			break;
		}
	}

	/**
	 * Hide miniGames pop up.
	 */
	public void hide() {
		// cancel() also dismisses the dialog, so onDismissListener fires as well and
		// destroyAllObjects runs a second time.
		miniGamesDialog.cancel();
		destroyAllObjects();
	}

	/**
	 * Listener for dialog close
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dia) {
			((TapFishBaseActivity) BaseActivity.getContext()).EnableAllOperations();
			destroyAllObjects();
		}
	};

	/**
	 * Destroys all objects of minigames pop up.
	 */
	public void destroyAllObjects() {
		// Only the title, close button and root view references are cleared; the dialog and list
		// view fields keep their objects.
		TapFishUtil.callSystemGCAndFinalization();
		titleText = null;
		crossButton = null;
		view = null;
	}

	/**
	 * Inner class for showing virtual items in list view.Adaptor for populating
	 * the virtual item names
	 */
	class VirtualItemAdapter extends BaseAdapter {
		/**
		 * items holds the filtered rows read by getCount and getView, and itemsList holds the
		 * unfiltered list passed in.
		 */
		private ArrayList<StoreVirtualItem> items = null;
		private ArrayList<StoreVirtualItem> itemsList = null;
		String categoryName = "";
		/**
		 * clickListener only acts fully on buttons found as keys in this map.
		 */
		HashMap<Button, Integer> VgItemHashMap = new HashMap<Button, Integer>();

		/**
		 * Instantiates a new virtual item adapter.
		 * 
		 * @param position
		 *            the position
		 * @param vItem
		 *            the v item
		 * @param parent
		 *            the parent
		 */
		public VirtualItemAdapter(int position, ArrayList<StoreVirtualItem> vItem, ViewGroup parent) {
			// Filters vItem into items: entries that are null or have no model are skipped, and an
			// item whose _dont_show_in_store attribute is null or "0" is always kept.
			items = new ArrayList<StoreVirtualItem>();
			itemsList = new ArrayList<StoreVirtualItem>();
			itemsList = vItem;
			if (itemsList != null) {
				int len = itemsList.size();
				for (int j = 0; j < len; j++) {
					IStoreItemModel model = itemsList.get(j);
					if (model != null && model.isModelPresent()) {
						StoreVirtualItem item = (StoreVirtualItem) model.getModel();
						String attr = item.getAttribute("_dont_show_in_store");
						// A SpecialItem that has an _event_version attribute is treated as hidden,
						// whatever its _dont_show_in_store value is.
						if (item.getCategory().getStoreName().equals("SpecialItem")) {
							if (item.getAttribute("_event_version") != null) {
								attr = "1";
							}
						}
						short currentCategoryId = model.getVisible_id();
						if (attr == null || attr.equalsIgnoreCase("0")) {
							items.add(item);
							continue;
						}
						// Hidden items are listed only when already owned
						if (currentCategoryId == 1
								|| currentCategoryId == 4
								&& item.isShowerable()) {
							// Reached when the id is 1, or when the id is 4 and the item is
							// showerable, since && binds before ||. For example, id 4 with
							// isShowerable false skips this ownership check and the item is
							// dropped. The same visible id is passed as both of the first two
							// arguments.
							boolean isBought = TapFishDataHelper.getInstance().isVirtualItemPresent(currentCategoryId,
									model.getVisible_id(), item.getVisible_id());
							if (isBought) {
								items.add(item);
								continue;
							}
						}
					}
				}
			}
		}

		/**
		 * getCount of items.
		 */
		public int getCount() {
			// A list that filters down to nothing gives zero rows.
			return (items != null) ? items.size() : 0;
		}

		/**
		 * Returns no item for the given index.
		 */
		public Object getItem(int index) {
			return null;
		}

		/**
		 * Returns 0 for every index.
		 */
		public long getItemId(int index) {
			return 0;
		}

		/**
		 * getView to set up rows of models.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the view-holder pattern: a new row is inflated only when convertView is null,
			// and otherwise the holder stored in the recycled view's tag is reused.
			if (items != null) {
				final StoreVirtualItem item = items.get(position);
				if (item != null) {
					View view = null;
					ViewHolder holder = null;
					if (convertView == null) {
						// The row layout is looked up by the name "minigameitemrow"; the Go
						// button's tag and listener are attached only when a row is first
						// inflated.
						view = (RelativeLayout) View.inflate(
								BaseActivity.getContext(),
								BaseActivity.getContext().getResources().getIdentifier("minigameitemrow", "layout",
										BaseActivity.getContext().getPackageName()), null);
						holder = new ViewHolder();
						holder.layout = (RelativeLayout) view.findViewById(R.id.LinearLayout01);
						holder.virtualItemIconLayout = (RelativeLayout) view.findViewById(R.id.LinearLayout02);
						holder.newImage = (ImageView) view.findViewById(R.id.newimage);
						holder.saleImage = (ImageView) view.findViewById(R.id.saleimage);
						holder.minigameName = (TextView) view.findViewById(R.id.minigameName);
						holder.goButton = (Button) view.findViewById(R.id.GoBtn);
						holder.goButton.setTag(item);
						holder.goButton.setOnClickListener(GoBtnClickListener);
						ViewFactory.getInstance().scaleView(view);
						view.setTag(holder);

					} else {
						view = convertView;
						holder = (ViewHolder) view.getTag();
					}
					// The background and every field below are set on each bind, so a recycled row
					// never keeps the previous item's state.
					holder.layout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap(
							"virtual_row_background")));
					// bringToFront keeps the "new" flag drawn above its sibling views inside the
					// row.
					if (item.isIsnew()) {
						holder.newImage.setImageBitmap(TextureManager.getInstance().getBitmap("flagnew"));
						holder.newImage.setVisibility(View.VISIBLE);
						holder.newImage.bringToFront();
					} else {
						holder.newImage.setVisibility(View.GONE);

						holder.newImage.setImageBitmap(null);
					}
					holder.minigameName.setText(item.getName());
					ImageView iconImage = null;

					((ImageView) holder.virtualItemIconLayout.findViewById(R.id.iconImage)).setImageBitmap(null);
					((ImageView) holder.virtualItemIconLayout.findViewById(R.id.backGroundThumbImage))
							.setImageBitmap(null);

					// Both image views were cleared just above, so a recycled row never shows the
					// icon of the item it showed before. Backgrounds use the wider thumbnail view.
					if (item.getStoreName().equalsIgnoreCase("Backgrounds")) {

						iconImage = (ImageView) holder.virtualItemIconLayout.findViewById(R.id.backGroundThumbImage);
					} else {
						iconImage = (ImageView) holder.virtualItemIconLayout.findViewById(R.id.iconImage);
					}

					iconImage.setVisibility(View.VISIBLE);

					// View id given to the loading spinner of a row
					int progressBarId = 2;
					// Removes any spinner with id 2 left from an earlier bind before adding a new
					// one, so a row never ends up with two spinners.
					if (holder.virtualItemIconLayout.findViewById(progressBarId) != null) {
						ProgressBar iconSpinner = (ProgressBar) holder.virtualItemIconLayout
								.findViewById(progressBarId);

						holder.virtualItemIconLayout.removeView(iconSpinner);
					}
					ProgressBar iconSpinner = new ProgressBar(BaseActivity.getContext());
					iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					iconSpinner.setPadding(5, 5, 5, 5);
					iconSpinner.setId(progressBarId);
					holder.virtualItemIconLayout.addView(iconSpinner);
					// The bitmap key is the thumbnail path plus "/thumb.png". When the path is
					// blank, no image is loaded and the spinner stays visible.
					if (!"".equals(item.getThumbnailPath())) {
						iconImage.setImageBitmap(TextureManager.getInstance().getBitmap(
								item.getThumbnailPath() + "/thumb.png"));
						iconSpinner.setVisibility(View.GONE);
					}
					return view;
				}
			}
			// Reached when the item at this position is null.
			return null;
		}

		/**
		 * Takes the isClicked lock, shows TransparentDialog and disables the list. The index is
		 * parsed from the part after the comma in the button's tag; a tag "x,3" reads
		 * items.get(3). When storeListener is set, or when the button is not in VgItemHashMap, the
		 * lock is released and the list and button are enabled again.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				if (!isClicked) {
					isClicked = true;
					TransparentDialog.getInstance().show();
					view.setClickable(false);
					if (miniGamesListView != null) {
						miniGamesListView.setClickable(false);
						miniGamesListView.setEnabled(false);
					}
					if (VgItemHashMap.containsKey(view)) {
						int VgItemIndex = VgItemHashMap.get(view);
						if (storeListener != null) {
							String name = view.getTag().toString();
							String[] arr = name.split(",");
							int index = Integer.parseInt(arr[1]);
							final StoreVirtualItem item = items.get(index);
							if (miniGamesListView != null) {
								miniGamesListView.setClickable(true);
								miniGamesListView.setEnabled(true);
							}
							TransparentDialog.getInstance().hide();
							view.setClickable(true);
							isClicked = false;
						}
					} else {
						if (miniGamesListView != null) {
							miniGamesListView.setClickable(true);
							miniGamesListView.setEnabled(true);
						}
						TransparentDialog.getInstance().hide();
						view.setClickable(true);
						isClicked = false;
					}
				}
			}
		};

		/**
		 * Inner class for view Holder with all buttons and images
		 */
		class ViewHolder {
			/**
			 * Caches a row's child views so that recycled rows skip the findViewById lookups; it
			 * is stored as the row view's tag.
			 */
			RelativeLayout layout;
			RelativeLayout virtualItemIconLayout;
			ImageView newImage;
			ImageView saleImage;
			TextView minigameName;
			Button goButton;
		}

		View.OnClickListener GoBtnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

			}
		};
	}
}
