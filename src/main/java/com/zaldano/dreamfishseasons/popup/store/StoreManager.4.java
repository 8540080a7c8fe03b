package com.zaldano.dreamfishseasons.popup.store;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Hosts the store screens: a two-column category list, the item list for one category, and the
 * item preview dialog.
 */
public class StoreManager implements MobclixAdViewListener {

	private Button buyButton = null;
	private Button previewButton = null;
	private TextView titleTextView = null;
	private ListView categoryLayout = null;
	private ListView virtualItemLayout = null;

	private int level = 1;

	private int myState = 1; // to decide back behavior
	private Bitmap previewBitmap = null;

	private Dialog previewdialog = null;
	private ImageView previewImage = null;
	private StoreVirtualItem previewItem = null;

	private boolean isClicked = false;

	public boolean isVisible = true;

	/**
	 * Category Item Listener Class of Category Adapters.
	 *
	 */
	private class TapFishStoreItemIconListener implements
			MultiResourceDownloadListener {
		private BaseAdapter adapter = null;
		private int count = 0;
		/**
		 * Half the number of thumbnail requests, rounded down. For 7 requests it is 3, so the list
		 * refreshes once at the third success.
		 */
		private int requestQuotient = 0;

		public TapFishStoreItemIconListener(BaseAdapter adapter,
				int itemCount) {
			this.adapter = adapter;
			requestQuotient = itemCount / 2;
		}

		@Override
		public void onDownloadingStart() {
		}

		@Override
		public void onTotalProgress(int receivedSize) {
		}

		/**
		 * Synchronized so that concurrent success callbacks do not lose increments of count. The
		 * exact equality fires the mid-way refresh only once; with 0 or 1 requests the quotient is
		 * 0 and it never fires.
		 */
		@Override
		public synchronized void onSuccess(IStoreModel model) {
			count++;
			if (count == requestQuotient) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public synchronized void onFail(IStoreModel storeModel,
				Constants.StatusType statusType, String errorType) {
		}

		@Override
		public void onDownloadingFinished(int failCount, int successCount) {
			// The final refresh runs only if at least one thumbnail arrived.
			if (successCount > 0) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	class CategoryAdapter extends BaseAdapter {
		/**
		 * categoryList and counts are parallel: index i of counts is the visible item count of
		 * category i, and getView relies on this pairing.
		 */
		private ArrayList<StoreCategoryModel> categoryList = null;
		private HashMap<IStoreModel, View> modelViewMap = new HashMap<IStoreModel, View>();
		private ArrayList<Integer> counts = null;
		private StoreModel store = null;

		public CategoryAdapter(StoreModel store) {
			categoryList = new ArrayList<StoreCategoryModel>();
			counts = new ArrayList<Integer>();

			this.store = store;

			if (BaseActivity.getContext().getClass().getName()
					.equals(TapFishFolkloreActivity.class.getName())) {
				setMenuButtonVisibility(false);
			} else {
				setMenuButtonVisibility(true);
			}

			// With no store or no categories, both lists stay empty, getCount returns 0 and no
			// thumbnails are requested.
			if (store == null || store.categoryList == null)
				return;

			ArrayList<StoreCategoryModel> categories = new ArrayList<StoreCategoryModel>(
					store.categoryList.values());

			Collections.sort(categories);

			ArrayList<StoreCategoryModel> newCategories = new ArrayList<StoreCategoryModel>();

			// During the tutorial the breedable category comes first and at
			// most six unlocked, visible categories are shown.
			if (!TutorialController.getInstance().isTutorialComplete()) {
				for (int i = 0; i < categories.size(); i++) {
					// Only the first match is swapped to the front; the category it displaces
					// takes its old slot.
					if (categories.get(i).getName().equals("Breedable's")) {
						StoreCategoryModel catModel = categories.get(0);
						categories.set(0, categories.get(i));
						categories.set(i, catModel);
						break;
					}
				}

				int currentLevel = UserManager.getInstance().level;
				for (int j = 0; j < categories.size(); j++) {
					StoreCategoryModel currentCategory = categories.get(j);

					String unlockLevelValue = currentCategory
							.getAttribute("_unlock_category_level");
					String dontShowInStore = currentCategory
							.getAttribute("_dont_show_in_store");

					boolean levelUnlockCheck;
					// A category is skipped here when its unlock level is above the current level.
					// Empty or missing values count as unlocked.
					if ((unlockLevelValue != null && !unlockLevelValue.equals(""))
							&& Integer.parseInt(unlockLevelValue) > currentLevel) {
						levelUnlockCheck = true;
					} else {
						levelUnlockCheck = false;
					}

					boolean dontShowCheck;
					if (dontShowInStore != null && dontShowInStore != ""
							&& dontShowInStore.equalsIgnoreCase("1")) {
						dontShowCheck = true;
					} else {
						dontShowCheck = false;
					}

					// Categories are taken in sorted order, so the six kept are the first six that
					// pass.
					if (levelUnlockCheck == false && dontShowCheck == false
							&& newCategories.size() < 6) {
						newCategories.add(currentCategory);
					}
				}
				categories = newCategories;
			}

			int size = categories.size();
			UserManager userManager = UserManager.getInstance();

			ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
			for (int index = 0; index < size; index++) {
				StoreCategoryModel category = categories.get(index);
				String unlockLevelValue = category
						.getAttribute("_unlock_category_level");

				// Empty or "0" means no level gate. Otherwise the gate is the user level plus
				// CATEGORY_LEVEL_OFFSET (default 0). For example, level 5 with offset 2 lists
				// categories that unlock at up to 7.
				if ((unlockLevelValue != null && !unlockLevelValue.equals("") && !unlockLevelValue
						.equals("0"))) {
					int unlockLevel = Integer.parseInt(unlockLevelValue);
					if (unlockLevel <= (userManager.getUserLevel() + TFPreferencesManager
							.getDefaultSharedPreferences().getInteger(
									"CATEGORY_LEVEL_OFFSET",
									0))) {
					} else {
						continue;
					}
				}

				// CHECK condition for category.
				String dontShowInStore = category
						.getAttribute("_dont_show_in_store");

				// If the current activity is Tapfish Activity then dont
				// show the folklore category
				String currentActivityName = ((Activity) BaseActivity
						.getContext()).getClass().getName();
				// The Folklore category appears only in the folklore activity, and that activity
				// shows only Folklore.
				if (category.getName().equals("Folklore")
						&& currentActivityName
								.equals(TapFishActivity.class.getName())) {
					continue;
				} else if (!category.getName().equals("Folklore")
						&& currentActivityName
								.equals(TapFishFolkloreActivity.class.getName())) {
					continue;
				}

				if (dontShowInStore == null
						|| dontShowInStore.equalsIgnoreCase("0")) {
					// A visible category is listed if it has visible items, or, in stores 1 and 4,
					// if the data helper holds one of its items.
					int catItemCount = countOfVisibleItems(category);
					if (catItemCount > 0
							|| ((store.getVisible_id() == 1 || store
									.getVisible_id() == 4) && TapFishDataHelper
									.getInstance().isVirtualItemPresent(
											store.getVisible_id(),
											category.getVisible_id(), -1))) {
						categoryList.add(category);
						requests.add(new ResourceDownloadRequest(
								ResourceDownloader.ResourceType.THUMBNAIL, category));
						counts.add(catItemCount);
					}
				} else {
					// A hidden category is listed only in stores 1 and 4, and only when an item is
					// present and it still has visible items.
					if (store.getVisible_id() == 1 || store.getVisible_id() == 4) // Showerables
																					// and
																					// Furnitures.
					{
						if (TapFishDataHelper.getInstance()
								.isVirtualItemPresent(store.getVisible_id(),
										category.getVisible_id(), -1)) {
							int count = countOfVisibleItems(category);
							if (count > 0) {
								categoryList.add(category);
								requests.add(new ResourceDownloadRequest(
										ResourceDownloader.ResourceType.THUMBNAIL, category));
								counts.add(count);
							}
						}
					}
				}
			}

			// The requests are issued in the same order as categoryList. The listener gets the
			// request count to work out its mid-way refresh.
			MultiResourceDownloader multiResourceDownloader = new MultiResourceDownloader(
					new TapFishStoreItemIconListener(this, requests.size()));
			multiResourceDownloader.fetchStoreItems(requests);
		}

		/**
		 * Counts items at or below the user level plus ITEM_LEVEL_OFFSET that are visible with
		 * their category, or present in the data helper for store 1 or for showerable items in
		 * store 4. Any exception is logged, and the count so far is returned.
		 */
		public int countOfVisibleItems(StoreCategoryModel model) {
			int count = 0;
			UserManager userManager = UserManager.getInstance();

			try {
				HashMap<String, IStoreItemModel> items = model.items;
				short storeId = model.getStore().getVisible_id();

				Set<String> itemsKeySet = items.keySet();
				for (String key : itemsKeySet) {
					IStoreItemModel item = items.get(key);
					if (item != null) {
						StoreVirtualItem vi = (StoreVirtualItem) item
								.getModel();
						if (vi != null
								&& vi.getLevel() > (userManager.getUserLevel() + TFPreferencesManager
										.getDefaultSharedPreferences()
										.getInteger(
												"ITEM_LEVEL_OFFSET",
												0))) {
							continue;
						}

						// CHECK condition for item.If the item don't contain
						// attribute _dont_show_in_store or 0 then show the item
						// in store.
						String visible = vi
								.getAttribute("_dont_show_in_store");
						boolean isVisible = (visible == null || visible
								.equalsIgnoreCase("0")) ? true : false;

						// CHECK condition for category.If the category don't
						// contain attribute _dont_show_in_store or 0 then show
						// the item's contain in store.
						String catVisible = model
								.getAttribute("_dont_show_in_store");

						// If item and category condition fullfils then only
						// do the count of listing
						if ((isVisible)
								& (catVisible == null || catVisible
										.equalsIgnoreCase("0"))) {
							count++;
						}

						else if ((storeId == 1 || (storeId == 4 && vi
								.isShowerable()))
								&& (TapFishDataHelper.getInstance()
										.isVirtualItemPresent(storeId,
												model.getVisible_id(),
												vi.getVisible_id()))) {
							count++;
						}
					}
				}
			} catch (Exception e) {
				GapiLog.e("StoreManager", e);
			}
			return count;
		}

		@Override
		public int getCount() {
			// Each row holds two categories, so 5 categories give 3 rows, and the last row's right
			// cell is hidden.
			int count = (categoryList != null ? (int) Math
					.ceil(categoryList.size() / 2.0) : 0);

			return count;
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
				convertView = (LinearLayout) View.inflate(BaseActivity
						.getContext(), BaseActivity.getContext().getResources()
						.getIdentifier("categoryrow", "layout",
								BaseActivity.getContext().getPackageName()),
						null);
				ViewFactory.getInstance().scaleView(convertView);
			}

			RelativeLayout leftParent = (RelativeLayout) convertView
					.findViewById(R.id.leftView);
			RelativeLayout rightParent = (RelativeLayout) convertView
					.findViewById(R.id.rightView);

			// Clickability uses the plain level without CATEGORY_LEVEL_OFFSET. Categories listed
			// through the offset therefore appear, but do nothing on tap until the user reaches
			// their level.
			level = UserManager.getInstance().level;

			StoreCategoryModel vi = null;

			if (position * 2 < categoryList.size()) {
				vi = categoryList.get(position * 2);
				leftParent.setTag(position * 2);
				// Only the first view bound to a model is kept, even when rows are recycled.
				if (modelViewMap.get(vi) == null) {
					modelViewMap.put(vi, leftParent);
				}

				int categoryItemCount = counts.get(position * 2);

				setCategoryRowProperties(leftParent, vi, position * 2,
						categoryItemCount);

				String unlockLevelValue = vi
						.getAttribute("_unlock_category_level");

				if ((unlockLevelValue != null && !unlockLevelValue.equals(""))) {
					int unlockLevel = Integer.parseInt(unlockLevelValue);
					if (unlockLevel <= level) {
						leftParent
								.setOnClickListener(new CategoryOnClickListener(
										vi));
					} else {
						// Clears any listener left from a recycled row.
						leftParent.setOnClickListener(null);
					}
				} else {
					leftParent.setOnClickListener(new CategoryOnClickListener(
							vi));
				}
			}

			if (position * 2 + 1 < categoryList.size()) {
				rightParent.setVisibility(View.VISIBLE);
				vi = categoryList.get(position * 2 + 1);
				rightParent.setTag(position * 2 + 1);
				if (modelViewMap.get(vi) == null) {
					modelViewMap.put(vi, rightParent);
				}

				int categoryItemCount = counts.get(position * 2 + 1);

				setCategoryRowProperties(rightParent, vi, position * 2 + 1,
						categoryItemCount);

				String unlockLevelValue = vi
						.getAttribute("_unlock_category_level");
				if ((unlockLevelValue != null && !unlockLevelValue.equals(""))) {
					int unlockLevel = Integer.parseInt(unlockLevelValue);
					if (unlockLevel <= level) {
						rightParent
								.setOnClickListener(new CategoryOnClickListener(
										vi));
					} else {
						rightParent.setOnClickListener(null);
					}
				} else {
					rightParent
							.setOnClickListener(new CategoryOnClickListener(vi));
				}
			} else {
				// INVISIBLE rather than GONE, so the left cell keeps its width in the last odd
				// row.
				rightParent.setVisibility(View.INVISIBLE);
			}

			StoreController.getInstance().viShowing = false;
			return convertView;
		}

		/**
		 * Category Item OnClickListener
		 *
		 */
		class CategoryOnClickListener implements View.OnClickListener {
			StoreCategoryModel categoryModel = null;

			public CategoryOnClickListener(StoreCategoryModel catModel) {
				categoryModel = catModel;
			}

			@Override
			public void onClick(View v) {

				if (categoryLayout != null)
					categoryLayout.setVisibility(View.GONE);

				// Advancing the state tells back navigation that the item list is showing.
				myState++;

				if (virtualItemLayout != null) {
					virtualItemLayout.setAdapter(new VirtualItemAdapter(
							categoryModel, false, store.categoryList.size()));
					virtualItemLayout.setVisibility(View.VISIBLE);
				}

				if (titleTextView != null) {
					titleTextView
							.setText(new StringBuilder(
									String.valueOf(categoryModel.getName()))
									.toString());
				}

				// In the folklore activity the menu button is hidden, so a back button is shown to
				// return to the categories.
				if (BaseActivity.getContext().getClass().getName()
						.equals(TapFishFolkloreActivity.class.getName())) {
					setBackButtonVisibility(true);
					setMenuButtonVisibility(false);
				}
			}
		}

	}

	/**
	 * Store Preview Button Click Listner Class
	 *
	 */
	private class PreviewButtonClickListner implements View.OnClickListener {
		private ArrayList<IStoreItemModel> items = null;
		private Button buyBtn = null;
		private Button previewBtn = null;
		private int position = 0;

		public PreviewButtonClickListner(ArrayList<IStoreItemModel> items,
				Button buyBtn, Button previewBtn, int position) {
			this.items = items;
			this.buyBtn = buyBtn;
			this.previewBtn = previewBtn;
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			// isClicked blocks repeated taps while a preview is loading or showing. It is never
			// reset in this listener.
			if (isClicked == false) {
				isClicked = true;
				previewButton = (Button) v;
				buyButton = buyBtn;
				// Preview, buy and list clicks are disabled, and a transparent dialog is shown,
				// until the preview flow finishes.
				v.setClickable(false);
				buyBtn.setClickable(false);
				TransparentDialog.getInstance().show();

				if (virtualItemLayout != null) {
					virtualItemLayout.setClickable(false);
				}

				StoreVirtualItem virtualItem = (StoreVirtualItem) items
						.get(position);

				// A local item or one with a known path is drawn at once; otherwise its resources
				// are fetched first.
				if (virtualItem.isLocal()
						|| !virtualItem.getPath().equals("")) {
					// If there is no preview dialog, or it is already showing, the user gets the
					// image-not-found message instead.
					if (previewdialog != null && !previewdialog.isShowing()) {
						// A non-cached bitmap is used for the one-off preview image.
						previewBitmap = TextureManager.getInstance()
								.getNonCachedBitmap(virtualItem, "default");
						previewItem = virtualItem;

						BitmapDrawable bitmapDrawable = new BitmapDrawable(
								previewBitmap);

						if (previewImage != null) {
							previewImage
									.setBackgroundDrawable(bitmapDrawable);
						}

						if (previewdialog != null) {
							previewdialog.show();
						}
					} else {
						DialogManager.getInstance()
								.show(GapiConfig.getInstance()
										.getMsgById("image_not_found"), "",
										GapiConfig.getInstance().getMsgById("ok"), "",
										true, false, imageNotFoundNotification);
					}
				} else {
					Gapi api = Gapi.getInstance();
					TapFishpreviewZipListener listener = new TapFishpreviewZipListener(
							virtualItem, previewBtn, buyBtn);
					api.storeItemPath(listener, virtualItem);
				}
			}
		}
	}

	/**
	 * Show Store Count Down Timer for Showing the User the navigation Menu
	 *
	 */
	private class ShowStoreCounter extends CountDownTimer {

		public ShowStoreCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the navigation menu is shown to the user.
			TapFishUtil.showUserMessageNavigationUI();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}

	DialogNotification imageNotFoundNotification = new DialogNotification() {

		// OK and cancel behave the same: both close the store and hide the message.
		@Override
		public void onOk() {
			closeStoreManager();
			DialogManager.getInstance().hide();

		}

		@Override
		public void onCancel() {
			closeStoreManager();
			DialogManager.getInstance().hide();

		}
	};

}
