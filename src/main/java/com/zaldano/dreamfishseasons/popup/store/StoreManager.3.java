package com.zaldano.dreamfishseasons.popup.store;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdSize;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.ads.AdsManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds store and category list rows, drives the special-item glow and checks item textures. The
 * Mobclix listener callbacks here do nothing, and onOpenAllocationLoad always returns false.
 */
public class StoreManager implements MobclixAdViewListener {

	private View view = null;
	private Dialog storeDialog = null;
	private LayoutInflater layoutInflater = null;
	private Button buyButton = null;
	private Button backButton = null;
	private Button menuButton = null;
	private Button closeButton = null;
	private Button previewButton = null;

	private TextView titleTextView = null;
	private TextView userMessageText = null;
	private TextView advertisementText = null;
	private ListView storeLayout = null;
	private ListView categoryLayout = null;
	private ListView virtualItemLayout = null;
	private LinearLayout downloadView = null;

	private VirtualItemAdapter viStoredAdapter = null;

	private StoreListener storeListener = null;

	private int level = 1;

	private String store_pannel_available1 = null;
	private String previousStoreName = null;

	private Bitmap previewBitmap = null;

	private Dialog previewdialog = null;
	private ImageView previewImage = null;

	public HashMap<IStoreModel, View> modelVewMap;

	private ArrayList<StoreModel> stores = null;

	private AdLayout amazonAdView = null;

	private LinearLayout amazonAdViewLayout = null;

	private boolean showingFromUserMsg = false;
	private boolean showingCategoryFromUserMsg = false;
	private ArrayList<String> glowFrames = new ArrayList<String>();
	private AnimationDrawable specialItemStoreGlow = null;
	private boolean isClicked = false;

	/**
	 * @param relativeLayout
	 * @param model
	 * @param position
	 *            set up properties and values to store row.
	 */
	private void setStoreRowProperties(RelativeLayout relativeLayout, StoreModel model, final int position) {

		RelativeLayout itemImageView = (RelativeLayout) relativeLayout.findViewById(R.id.itemImageView);
		relativeLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("virtual_row_background")));
		// modelVewMap must be non-null here, and destroyAllObjects sets it to null. Each model is
		// mapped to the row last bound for it.
		modelVewMap.put(model, relativeLayout);

		TextView storeName = (TextView) relativeLayout.findViewById(R.id.itemName);
		// The click listener and both thumbnails are cleared before binding, so nothing from an
		// earlier bind of this layout remains.
		relativeLayout.setOnClickListener(null);
		ImageView thumImageView = (ImageView) relativeLayout.findViewById(R.id.thumbImage);
		thumImageView.setImageBitmap(null);
		ImageView backGroundthumImageView = (ImageView) relativeLayout.findViewById(R.id.backGroundThumbImage);
		backGroundthumImageView.setImageBitmap(null);
		ImageView imgV_;
		// The "Backgrounds" store shows its image in the separate background thumbnail view.
		if (!model.getName().equalsIgnoreCase("Backgrounds")) {
			imgV_ = thumImageView;
		} else {
			imgV_ = backGroundthumImageView;
		}
		imgV_.setVisibility(View.VISIBLE);
		// The loading spinner is kept in the icon layout under id 2 and reused if present.
		ProgressBar actualView;
		if (itemImageView.findViewById(2) != null) {
			actualView = (ProgressBar) itemImageView.findViewById(2);
		} else {
			actualView = new ProgressBar(BaseActivity.getContext());
			ViewGroup.LayoutParams paramsImageView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			actualView.setLayoutParams(paramsImageView);
			actualView.setPadding(5, 5, 5, 5);
			actualView.setId(2);
			itemImageView.addView(actualView);
		}

		// An empty thumbnail path shows the spinner and no image. Otherwise the spinner is hidden
		// and "<path>/thumb.png" is shown.
		if (!"".equals(model.getThumbnailPath())) {
			actualView.setVisibility(View.GONE);
			imgV_.setImageBitmap(TextureManager.getInstance().getBitmap(model.getThumbnailPath() + "/thumb.png"));
		} else {
			actualView.setVisibility(View.VISIBLE);
			imgV_.setImageBitmap(null);
		}
		if (model != null)
			storeName.setText(model.getName());
		// The "SpecialItem" store is relabelled, and it glows only while no neighbor is being
		// shown, an EventHandler exists and the event glow flag is set.
		if (model.getName().equalsIgnoreCase("SpecialItem")) {
			storeName.setText("Special Event Items");
			if (!SocialManager.getInstance().neighborShowing) {
				if (EventHandler.getInstance() != null) {
					if (CheckSpecialItemStoreGlow()) {
						glowSpecialItemStore(relativeLayout);
					}
				}
			}
		}

	}

	public boolean CheckSpecialItemStoreGlow() {
		return EventManager.getInstance().getGlowFlagForEvent();
	}

	private void glowSpecialItemStore(RelativeLayout virtualIcon) {

		if (EventHandler.getInstance() != null) {
			Event currentEvent = EventHandler.getInstance().getActiveEvent();

			// The glow target is looked up in the row's parent layout, not in the row itself.
			RelativeLayout animationView = (RelativeLayout) ((RelativeLayout) virtualIcon.getParent()).findViewById(R.id.relativeLayout2);

			if (animationView == null) {
			} else {
				// Versions 5 and 7 check activity through EventHandler, while version 4 checks
				// through DeepDiveEventHandler. Any other version leaves the glow as it is.
				if (currentEvent != null && (EventHandler.getInstance().getEventVersion() == 5 || EventHandler.getInstance().getEventVersion() == 7) && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
					if (animationView != null) {
						// The glow starts only when featureNewCatItems is non-null and the glow
						// flag is set. Otherwise the background is cleared and any running glow is
						// stopped and released.
						if (StoreController.getInstance().featureNewCatItems != null) {
							if (CheckSpecialItemStoreGlow()) {
								// glowFrames belongs to this instance, so the three frame names
								// are added only on the first glow.
								if (glowFrames.isEmpty()) {
									glowFrames.add("buying_glow01");
									glowFrames.add("buying_glow02");
									glowFrames.add("buying_glow03");
								}
								specialItemStoreGlow = TapFishUtil.startAnimationFromDrawableImages(animationView, glowFrames, 500, false);
							} else {
								animationView.clearAnimation();
								animationView.setAnimation(null);
								animationView.setBackgroundDrawable(null);
								if (specialItemStoreGlow != null) {
									specialItemStoreGlow.stop();
									specialItemStoreGlow = null;
								}
							}
						} else {
							animationView.clearAnimation();
							animationView.setAnimation(null);
							animationView.setBackgroundDrawable(null);
							if (specialItemStoreGlow != null) {
								specialItemStoreGlow.stop();
								specialItemStoreGlow = null;
							}
						}
					}
				} else if (currentEvent != null && EventHandler.getInstance().getEventVersion() == 4 && DeepDiveEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
					if (animationView != null) {
						if (StoreController.getInstance().featureNewCatItems != null) {
							if (CheckSpecialItemStoreGlow()) {
								if (glowFrames.isEmpty()) {
									glowFrames.add("buying_glow01");
									glowFrames.add("buying_glow02");
									glowFrames.add("buying_glow03");
								}
								specialItemStoreGlow = TapFishUtil.startAnimationFromDrawableImages(animationView, glowFrames, 500, false);
							} else {
								animationView.clearAnimation();
								animationView.setAnimation(null);
								animationView.setBackgroundDrawable(null);
								if (specialItemStoreGlow != null) {
									specialItemStoreGlow.stop();
									specialItemStoreGlow = null;
								}
							}
						} else {
							animationView.clearAnimation();
							animationView.setAnimation(null);
							animationView.setBackgroundDrawable(null);
							if (specialItemStoreGlow != null) {
								specialItemStoreGlow.stop();
								specialItemStoreGlow = null;
							}
						}
					}

				}
				// This runs after the start branches above, so once a version 4, 5 or 7 event's
				// time has ended, the glow is cleared even if it was just started.
				if ((EventHandler.getInstance().getEventVersion() == 5 || EventHandler.getInstance().getEventVersion() == 4 || EventHandler.getInstance().getEventVersion() == 7) && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())) {

					if (animationView != null) {
						animationView.clearAnimation();
						animationView.setAnimation(null);
						animationView.setBackgroundDrawable(null);
						if (specialItemStoreGlow != null) {
							specialItemStoreGlow.stop();
							specialItemStoreGlow = null;
						}
					}
				}
			}
		}
	}

	/**
	 * @param relativeLayout
	 * @param model
	 * @param categoryItemsCount
	 *            set up properties and values to category row.
	 */
	private void setCategoryRowProperties(RelativeLayout relativeLayout, StoreCategoryModel model, final int childPosition, final int categoryItemsCount) {

		// This records the store of the category most recently bound to a row.
		previousStoreName = model.getStoreName();

		RelativeLayout itemImageView = (RelativeLayout) relativeLayout.findViewById(R.id.itemImageView);

		relativeLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("virtual_row_background")));

		modelVewMap.put(model, relativeLayout);

		TextView categoryName = (TextView) relativeLayout.findViewById(R.id.itemName);
		TextView categoryItemCount = (TextView) relativeLayout.findViewById(R.id.itemCount);
		ImageView backgroudImage = (ImageView) relativeLayout.findViewById(R.id.arrowImage);
		ImageView lockImageView = (ImageView) relativeLayout.findViewById(R.id.lockImage);
		TextView levelrequired = (TextView) relativeLayout.findViewById(R.id.levelreqtext);
		Button buynow = (Button) relativeLayout.findViewById(R.id.ButtonDisabled);
		// The count is shown as "<count> " followed by store_pannel_available1.
		categoryItemCount.setText(categoryItemsCount + " " + store_pannel_available1);
		relativeLayout.setOnClickListener(null);
		ImageView thumImageView = (ImageView) relativeLayout.findViewById(R.id.thumbImage);
		thumImageView.setImageBitmap(null);
		ImageView backGroundthumImageView = (ImageView) relativeLayout.findViewById(R.id.backGroundThumbImage);
		backGroundthumImageView.setImageBitmap(null);
		ImageView imgV_;
		if (!model.getStoreName().equalsIgnoreCase("Backgrounds")) {
			imgV_ = (ImageView) itemImageView.findViewById(R.id.thumbImage);
		} else {
			imgV_ = (ImageView) itemImageView.findViewById(R.id.backGroundThumbImage);
		}
		imgV_.setVisibility(View.VISIBLE);
		// Any old spinner (id 2) is replaced by a fresh one.
		if (itemImageView.findViewById(2) != null) {
			ProgressBar actualView = (ProgressBar) itemImageView.findViewById(2);
			itemImageView.removeView(actualView);
		}
		ProgressBar actualView = new ProgressBar(BaseActivity.getContext());

		ViewGroup.LayoutParams paramsImageView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		actualView.setLayoutParams(paramsImageView);
		actualView.setPadding(5, 5, 5, 5);
		actualView.setId(2);
		itemImageView.addView(actualView);
		// For local categories the thumbnail step is skipped.
		if (!model.isLocal()) {
			if (!model.getThumbnailPath().equals("")) {
				actualView.setVisibility(View.GONE);
				imgV_.setVisibility(View.VISIBLE);

				imgV_.setImageBitmap(TextureManager.getInstance().getBitmap(model.getThumbnailPath() + "/thumb.png"));

			} else {
				imgV_.setImageBitmap(null);
				actualView.setVisibility(View.VISIBLE);
			}
		}
		level = UserManager.getInstance().level;
		String level1 = model.getAttribute("_unlock_category_level");
		// The row is first reset to the unlocked look so that only the check below can lock it.
		backgroudImage.setVisibility(View.VISIBLE);
		lockImageView.setVisibility(View.GONE);
		levelrequired.setVisibility(View.GONE);
		// A missing or empty "_unlock_category_level" leaves the row unlocked, and a non-numeric
		// value makes parseInt throw. For example, "10" with user level 7 hides the arrow, shows
		// the lock, hides the buy button and shows "Level Req 10" in red.
		if (level1 != null && !level1.equals("")) {
			int val = Integer.parseInt(level1);

			if (val > level) {
				backgroudImage.setVisibility(View.GONE);
				lockImageView.setVisibility(View.VISIBLE);
				buynow.setVisibility(View.INVISIBLE);
				levelrequired.setVisibility(View.VISIBLE);
				levelrequired.setTextColor(Color.RED);
				levelrequired.setText("Level Req " + val);

			}
		}

		categoryName.setText("" + model.getName());

	}

	/**
	 * The "store" image is used first, then variant "2". Variant "2" comes from the cache when
	 * present and is loaded uncached otherwise. The result is null if neither can be found.
	 */
	private Bitmap getBitmapVirtualItem(StoreVirtualItem item) {
		Bitmap bitmap = TextureManager.getInstance().getNonCachedBitmap(item, "store");
		if (bitmap == null) {
			if (TextureManager.getInstance().isCached(item, "2")) {
				bitmap = TextureManager.getInstance().getBitmap(item, "2");
			} else {
				bitmap = TextureManager.getInstance().getNonCachedBitmap(item, "2");
			}
		}
		return bitmap;
	}

	public static void onDestroy() {

	}

	/**
	 * view must already be set, since the ad container is looked up inside it.
	 */
	private void setupAmazonAdView() {
		amazonAdView = new AdLayout(TapFishActivity.getActivity(), AdSize.SIZE_300x50);
		amazonAdViewLayout = (LinearLayout) view.findViewById(R.id.amazonAdViewLayout);
		StoreUIUtils.setupAmazonAdView(view, amazonAdViewLayout, amazonAdView);

	}

	public boolean isShowingFromUserMsg() {
		return showingFromUserMsg;
	}

	public void setShowingFromUserMsg(boolean showingFromUserMsg) {
		this.showingFromUserMsg = showingFromUserMsg;
	}

	public boolean isShowingCategoryFromUserMsg() {
		return showingCategoryFromUserMsg;
	}

	public void setShowingCategoryFromUserMsg(boolean showingCategoryFromUserMsg) {
		this.showingCategoryFromUserMsg = showingCategoryFromUserMsg;
	}

	public void populateAdsAndUserMessages() {
	}

	public void displayAd() {
	}

	@Override
	public void onAdClick(MobclixAdView adview) {

	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView view, String s) {
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int error) {

	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView view, int position) {
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView arg0) {

	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public String query() {
		return null;
	}

	/**
	 * A null item or an unrecognised store name gives false. Each known store (matched ignoring
	 * case) needs its own set of texture variants to count as complete.
	 */
	public boolean doesAllResourcesExists(StoreVirtualItem item) {
		if (item == null)
			return false;

		if (item.getStoreName().equalsIgnoreCase("Fish Eggs"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "1", "2", "3", "selected");
		else if (item.getStoreName().equalsIgnoreCase("Food Bricks"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "2", "selected");
		else if (item.getStoreName().equalsIgnoreCase("Decorations"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "2", "selected");
		else if (item.getStoreName().equalsIgnoreCase("Plant"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "2", "selected");
		else if (item.getStoreName().equalsIgnoreCase("Backgrounds"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "default");
		else if (item.getStoreName().equalsIgnoreCase("SpecialItem"))
			return TextureManager.getInstance().isAllBitmapsExists(item, "1", "2", "selected");
		else
			return false;
	}

	public String formatIntoHHMMSS(long secsIn) {

		// Splits seconds into whole days, hours and minutes, and leftover seconds are dropped. For
		// example, 90061 gives days 1, hours 25 - 24 = 1 and minutes 1501 - 1440 - 60 = 1, so the
		// result is "1 Days, 1 Hours, 1 minutes Left". Days and hours appear only when above zero,
		// but minutes always appear, so 59 gives "0 minutes Left".
		long days = secsIn / 86400, hours = secsIn / 3600 - (days * 24), minutes = secsIn / 60 - (days * 1440) - (hours * 60);

		return ((days > 0) ? days + " Days, " : "") + ((hours > 0) ? hours + " Hours, " : "") + (minutes) + " minutes Left";
	}

	/**
	 * The preview bitmap is unregistered from TextureManager before its reference is dropped. Ads
	 * are destroyed through AdsManager as well.
	 */
	private void destroyAllObjects() {

		view = null;
		storeDialog = null;
		layoutInflater = null;
		buyButton = null;
		backButton = null;
		menuButton = null;
		closeButton = null;
		previewButton = null;
		titleTextView = null;
		userMessageText = null;
		advertisementText = null;
		storeLayout = null;
		categoryLayout = null;
		virtualItemLayout = null;
		downloadView = null;
		viStoredAdapter = null;
		storeListener = null;
		TextureManager.getInstance().unRegisterBitmap(previewBitmap);
		previewBitmap = null;
		previewdialog = null;
		previewImage = null;
		modelVewMap = null;
		isClicked = false;
		AdsManager.getInstance().destroyAds();
	}

	public Dialog getStoreDialog() {
		return storeDialog;
	}

	public void setStoreDialog(Dialog storeDialog) {
		this.storeDialog = storeDialog;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Returns the index of the store named exactly "Fish Eggs" (case-sensitive). It returns 0 when
	 * that store is first or when no store has that name. stores must be non-null and non-empty,
	 * or the get(0) call throws.
	 */
	public int getFishStoreId() {
		if (!stores.get(0).getName().equals("Fish Eggs")) {
			for (int i = 0; i < stores.size(); i++) {
				if (stores.get(i).getName().equals("Fish Eggs")) {
					return i;
				}
			}
		}
		return 0;
	}

}
