package com.zaldano.dreamfishseasons.popup.store;

import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.Comparator;

public class StoreManager implements MobclixAdViewListener {

	class VirtualItemAdapter extends BaseAdapter {

		class ViewHolder {
			RelativeLayout layout;
			ImageView lockView;
			ImageView saleImage;
			RelativeLayout virtualItemIconLayout;

			RelativeLayout vItemsBonusLayout;
			ImageView currencyImage;
			Button previewBtn;

			Button buyBtn;
			RelativeLayout buyBtnLayout;
			LinearLayout buyPriceLayout;

			ImageView bonusItemInfoBtn;

			TextView textView, levelRequiredText, saleBuyPriceText, coinsText,
					adultText, breedableText, sellText, reStockText,
					reStockText1, offerLetTime, line;
			TextView vgName;


			ImageView soldOutImage;
			ImageView sellforImage;
			ImageView infoBtutton;

			ImageView growtimeImage;
			ImageView buyxpImage;
			TextView fishbuyxps;

			ImageView newImage;

			// Shown when the item cannot be bought yet
			Button buyButtonDisabled;
		}

	}

	/**
	 * Shows a dialog listing the limited breedable fish that the given fish
	 * can be bred with for a mystery breed.
	 */
	private class infoButtonListener implements View.OnClickListener {

		private DialogManager manager = null;

		private StoreVirtualItem virtualItem;

		public infoButtonListener(StoreVirtualItem vi) {
			super();

			virtualItem = vi;
		}

		@Override
		public void onClick(final View view) {
			// Disabled so repeated taps cannot stack dialogs. Only onOk, onDismiss and onCancel
			// re-enable it; onClose leaves the button unclickable.
			view.setClickable(false);

			int[] list = TapFishDataHelper.getInstance()
					.getMysteryBreedsWithParent(
							TapFishDataHelper.getInstance()
									.populateMysteryBreedAbleFish(),
							virtualItem.getVirtualItemId(), true);

			String header = virtualItem.getName() + " can be bred with \n";
			String values = "";
			int counter = 0;

			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					StoreVirtualItem vi = TapFishUtil
							.getFishVirtualItemByID((short) list[i]);
					// Ids with no matching fish, or fish that are not limited breedable, are left
					// out of the list.
					if (vi != null) {
						if (vi.isLimitedBreedable()) {
							// Pre-increment numbers the list from 1, counting only listed fish,
							// for example "1. A" then "2. B".
							values = values + ++counter + ". "
									+ vi.getName() + "\n";
						}
					}

				}
			}

			// When nothing qualified, the whole message is just this fallback line.
			if (values.equals("")) {
				header = "No Mystery breedable found.";
			}

			manager = DialogManager.getInstance();
			manager.show(header + values, "", "Ok", "", true, false,
					new DialogNotificationListener() {

						@Override
						public void onOk() {
							infoButtonListener.this.manager.hide();
							view.setClickable(true);
						}

						@Override
						public void onDismiss() {
							view.setClickable(true);
						}

						@Override
						public void onCancel() {
							infoButtonListener.this.manager.hide();
							view.setClickable(true);
						}

						@Override
						public void onClose() {
						}

					});
			// Left alignment keeps the numbered lines readable and is applied after show() on the
			// shown message view.
			manager.message.setGravity(Gravity.LEFT);

		}

	}

	public class sortItemByVisibleId implements Comparator<StoreItemModel> {

		@Override
		public int compare(StoreItemModel o1, StoreItemModel o2) {
			// Ascending by visible id, with equal ids returning 0. Explicit comparisons are used
			// instead of subtraction.
			return o1.getVisible_id() > o2.getVisible_id() ? 1 : (o2
					.getVisible_id() > o1.getVisible_id() ? -1 : 0);
		}

	}

	public class sortCategoryByVisibleId implements
			Comparator<StoreCategoryModel> {

		@Override
		public int compare(StoreCategoryModel o1, StoreCategoryModel o2) {
			return o1.getVisible_id() > o2.getVisible_id() ? 1 : (o2
					.getVisible_id() > o1.getVisible_id() ? -1 : 0);
		}

	}

}
