/*
 * Shows a dialog listing the bonus gifts of a purchase, an optional bucks amount plus store items,
 * in a strip of at most four tiles. The arrows scroll that strip one gift at a time. giftsArray
 * holds the mixed gift entries, and cacheGiftsArray keeps each inflated tile by gift index so
 * scrolling back reuses it. Tapping a tile opens ItemPurchaseBonusGiftsDesc, guarded by the static
 * isDiscOpen flag. Dismissal clears the store info flags and drops every list and view reference,
 * so each instance is shown once.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.popup.store.FeatureCategoryManager;
import com.zaldano.dreamfishseasons.popup.store.StoreManager;

import java.util.ArrayList;

public class ItemPurchaseBonusGifts implements View.OnClickListener {

	private Context context;
	private LayoutInflater layoutInflater;
	private View bonusItemsView;

	/**
	 * Mixed list in display order: an Integer for the bucks amount, then StoreVirtualItem entries.
	 */
	private ArrayList<Object> giftsArray;
	private LinearLayout giftsLayout;
	private Button leftArrow;
	private Button rightArrow;
	private Button exitButton;
	/**
	 * Static, so shared by all instances. It is set when a detail popup opens and checked to block
	 * a second one; this class never resets it.
	 */
	public static boolean isDiscOpen = false;
	private TextView itemsDescription;
	/**
	 * One past the index of the last visible gift, so the visible window is [count - 4, count). It
	 * is set only when there are more than four gifts.
	 */
	private short currentDispayItemCount = 0;
	private int maxItemsDisplayCount = 4;
	private Dialog itemPurchaseBonusDialog;
	/**
	 * Tile per gift index, null until that tile is first built.
	 */
	private ArrayList<View> cacheGiftsArray;

	public ItemPurchaseBonusGifts(Context context) {
		this.context = context;
		// The context must be an Activity because of this cast.
		layoutInflater = (LayoutInflater) ((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bonusItemsView = layoutInflater.inflate(R.layout.bonus_multiple_items, null);
		ViewFactory.getInstance().scaleView(bonusItemsView);
		giftsLayout = (LinearLayout) bonusItemsView.findViewById(R.id.giftListLayout);
		leftArrow = (Button) bonusItemsView.findViewById(R.id.bonus_items_left_arrow);
		rightArrow = (Button) bonusItemsView.findViewById(R.id.bonus_items_right_arrow);
		// The arrows stay hidden unless showGifts finds more than four gifts.
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		exitButton = (Button) bonusItemsView.findViewById(R.id.bonus_exit);
		exitButton.setOnClickListener(this);
		itemsDescription = (TextView) bonusItemsView.findViewById(R.id.receive_item_msg);

		itemPurchaseBonusDialog = new Dialog(context, R.style.Transparent);
		itemPurchaseBonusDialog.setContentView(bonusItemsView);
		itemPurchaseBonusDialog.setOnDismissListener(onDismissListener);

		new GameUIManager().setTypeFace(itemsDescription, 0);
		new GameUIManager().setTypeFace((TextView) bonusItemsView.findViewById(R.id.bonusitem_header), 0);

		// Default text, which setDescriptionText replaces.
		itemsDescription.setText(GapiConfig.getInstance().getMsgById("bonus_package_description"));

		giftsArray = new ArrayList<Object>();
	}

	public void setDescriptionText(String text) {
		itemsDescription.setGravity(Gravity.CENTER);
		itemsDescription.setMaxLines(2);
		itemsDescription.setText(text);
	}

	/**
	 * This function adds the gifted bucks and items to the gift list and
	 * displays them in the dialog
	 */
	public void showGifts(ArrayList<StoreVirtualItem> vItemGiftsArray, int giftedBucks) {
		// Bucks appear only when the amount is positive, and then they take index 0, ahead of the
		// items.
		if (giftedBucks > 0) {
			giftsArray.add(giftedBucks);
		}
		for (int i = 0; i < vItemGiftsArray.size(); i++) {
			giftsArray.add(vItemGiftsArray.get(i));
		}
		// One null slot per gift, so get(tag) works for every index before any tile exists.
		cacheGiftsArray = new ArrayList<View>(giftsArray.size());
		for (int i = 0; i < giftsArray.size(); i++) {
			cacheGiftsArray.add(null);
		}

		giftsLayout.removeAllViews();
		// Builds up to four tiles; for example, six gifts show indices 0 to 3.
		for (int i = 0; i < maxItemsDisplayCount && i < giftsArray.size(); i++) {
			Object gift = giftsArray.get(i);
			if (gift instanceof StoreVirtualItem) {
				addItemToContainer((StoreVirtualItem) gift, i, i);
			} else {
				addItemToContainer((Integer) gift, i, i);
			}
		}
		// With six gifts the count becomes 4 and the left arrow looks disabled with no listener
		// yet, so only the right arrow responds.
		if (giftsArray.size() > maxItemsDisplayCount) {
			currentDispayItemCount = (short) maxItemsDisplayCount;
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			leftArrow.setBackgroundResource(R.drawable.breed_left_disabled);
			rightArrow.setOnClickListener(this);
		}
		itemPurchaseBonusDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bonus_items_left_arrow:
			// Drops the rightmost tile and inserts the gift just before the window at position 0.
			// With six gifts and a count of 6, gift 1 is inserted and the count becomes 5. The
			// next press inserts gift 0, and a count of 4 disables the left arrow.
			giftsLayout.removeViewAt(maxItemsDisplayCount - 1);
			Object gift = giftsArray.get(currentDispayItemCount - maxItemsDisplayCount - 1);
			if (gift instanceof StoreVirtualItem) {
				addItemToContainer((StoreVirtualItem) gift, 0, currentDispayItemCount - maxItemsDisplayCount - 1);
			} else {
				addItemToContainer((Integer) gift, 0, currentDispayItemCount - maxItemsDisplayCount - 1);
			}
			currentDispayItemCount--;
			rightArrow.setBackgroundResource(R.layout.breed_right_button_pressed);
			rightArrow.setOnClickListener(this);
			if (currentDispayItemCount == maxItemsDisplayCount) {
				leftArrow.setBackgroundResource(R.drawable.breed_left_disabled);
				leftArrow.setOnClickListener(null);
			}
			break;
		case R.id.bonus_items_right_arrow:
			// Drops the leftmost tile and appends the gift just after the window. With six gifts
			// and a count of 4, gift 4 is added and the count becomes 5. The next press adds gift
			// 5, the count reaches 6 (the list size), and the right arrow is disabled.
			giftsLayout.removeViewAt(0);
			Object gift1 = giftsArray.get(currentDispayItemCount);
			if (gift1 instanceof StoreVirtualItem) {
				addItemToContainer((StoreVirtualItem) gift1, maxItemsDisplayCount - 1, currentDispayItemCount);
			} else {
				addItemToContainer((Integer) gift1, maxItemsDisplayCount - 1, currentDispayItemCount);
			}
			currentDispayItemCount++;
			leftArrow.setBackgroundResource(R.layout.breed_left_button_pressed);
			leftArrow.setOnClickListener(this);
			if (currentDispayItemCount == giftsArray.size()) {
				rightArrow.setBackgroundResource(R.drawable.breed_right_disabled);
				rightArrow.setOnClickListener(null);
			}
			break;
		case R.id.bonus_exit:
			itemPurchaseBonusDialog.dismiss();
			break;
		default:
			// Any other clickable view is a gift tile whose tag holds its gift index.
			int i = Integer.parseInt(view.getTag().toString());
			// While a detail popup is open, further tile taps are ignored.
			if (isDiscOpen)
				break;
			isDiscOpen = true;
			if (giftsArray.get(i) instanceof StoreVirtualItem) {
				ItemPurchaseBonusGiftsDesc detail = new ItemPurchaseBonusGiftsDesc(context);
				detail.showBonusGift((StoreVirtualItem) giftsArray.get(i));
			} else {
				ItemPurchaseBonusGiftsDesc detail = new ItemPurchaseBonusGiftsDesc(context);
				detail.showBonusGift(((Integer) giftsArray.get(i)).intValue());
			}
			break;
		}
	}

	/**
	 * This function adds a StoreVirtualItem to the container
	 * 
	 * @param gift
	 *            StoreVirtualItem to be added
	 * @param index
	 *            position index to add the container
	 * @param tag
	 *            index of the gift in the gift list
	 */
	private void addItemToContainer(StoreVirtualItem gift, int index, int tag) {
		// A cached tile was removed from giftsLayout by an arrow click, so it can be re-added at
		// the new position. Otherwise a new tile is inflated, filled and cached under its gift
		// index.
		View itemContainer = cacheGiftsArray.get(tag);
		if (itemContainer != null) {
			giftsLayout.addView(itemContainer, index);
		} else {
			itemContainer = layoutInflater.inflate(R.layout.bonus_item_container, null);
			ImageView image = (ImageView) itemContainer.findViewById(R.id.bonus_image);
			final TextView name = (TextView) itemContainer.findViewById(R.id.bouns_item_desc);
			ProgressBar progressBar = (ProgressBar) itemContainer.findViewById(R.id.progressBar1);
			new GameUIManager().setTypeFace(name, 0);
			name.setText(gift.getName());
			// The icon loads into the image with its progress bar. Both listener callbacks are
			// empty, so nothing extra happens on success or failure.
			TapFishUtil.downloadStoreItemIcon(gift, "store", image, progressBar, new TFStoreItemIconListener() {

				@Override
				public void onSuccess(StoreVirtualItem virtualItem, Bitmap b) {

				}

				@Override
				public void onFailure() {

				}
			});
			// The tag lets onClick find which gift to describe.
			image.setTag(tag);
			image.setOnClickListener(this);
			giftsLayout.addView(itemContainer, index);
			ViewFactory.getInstance().scaleView(itemContainer);
			cacheGiftsArray.add(tag, itemContainer);
		}

	}

	/**
	 * This function adds Bucks to the container
	 * 
	 * @param bucks
	 *            amount of gifted bucks
	 * @param index
	 *            position index to add the container
	 * @param tag
	 *            index of the gift in the gift list
	 */
	private void addItemToContainer(int bucks, int index, int tag) {
		// Same caching as the item tile. The bucks tile uses a fixed label and a bitmap fetched
		// directly, so there is no download and no progress bar.
		View itemContainer = cacheGiftsArray.get(tag);
		if (itemContainer != null) {
			giftsLayout.addView(itemContainer, index);
		} else {
			itemContainer = layoutInflater.inflate(R.layout.bonus_item_container, null);
			ImageView image = (ImageView) itemContainer.findViewById(R.id.bonus_image);
			TextView name = (TextView) itemContainer.findViewById(R.id.bouns_item_desc);
			new GameUIManager().setTypeFace(name, 0);
			name.setText("Bucks");
			image.setImageDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("reward_bucks")));
			image.setTag(tag);
			image.setOnClickListener(this);
			giftsLayout.addView(itemContainer, index);
			ViewFactory.getInstance().scaleView(itemContainer);
			cacheGiftsArray.add(tag, itemContainer);
		}
	}

	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Nulling these fields means showGifts cannot run on this instance again; a new one
			// must be created.
			StoreManager.isInfoOpen = false;
			FeatureCategoryManager.isInfoOpen = false;
			bonusItemsView = null;
			cacheGiftsArray = null;
			giftsArray = null;
			itemPurchaseBonusDialog = null;
		}
	};
}
