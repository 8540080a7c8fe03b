package com.zaldano.dreamfishseasons.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.dazzle.DazzleRequest;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.dalrinor.gapi.gamestate.GameState;
import com.dalrinor.gapi.gamestate.GameStateNotificationListener;
import com.dalrinor.gapi.gamestate.PostGameStateNotification;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.PromotionModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.dalrinor.gapi.model.UserMessageButtonModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.texture.TextureManager;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.bean.StoreVirtualItemBreededProxy;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.TapFishAbout;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.folklore.event.model.Reward;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.AmazonInappPurchaseDialog;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappUtil;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.dreamfishseasons.popup.happiness.DailyAttendenceByDate;
import com.zaldano.dreamfishseasons.popup.happiness.DailyVisitsUtil;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.rewardanimation.TFQuestActionRewardAnimationHandler;
import com.zaldano.dreamfishseasons.sidepannel.PannelManager;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.googleinappbilling.InAppTransactionStatus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Helpers shared by the whole game: parsing, store look-ups, currency dialogs, downloads, rewards,
 * time formatting, scaling and the game-state post.
 */
public class TapFishUtil {

	private static final String TAG = "TapFishUtil";

	private static final String PACKAGE_DATA_PATH = "/data/data/com.zaldano.dreamfishseasons/";

	/**
	 * Set by the Tapjoy featured-app callback; read by Tank.showPromotions.
	 */
	public static TapjoyFeaturedAppObject tapjoyObject = null;

	/**
	 * Request code of the running in-app billing v3 purchase, used as its transaction id.
	 */
	private static int inAppV3TransactionId = 0;

	/**
	 * Pending in-app transactions kept across a restore (copyTransactionStatusTable /
	 * pasteTransactionStatusTable).
	 */
	private static Stack<InAppTransactionStatus> savedTransactionStatus = null;

	// ---------------------------------------------------------------------------------------
	// Parsing
	// ---------------------------------------------------------------------------------------

	public static int parseInt(String value) {
		return parseInt(value, 0);
	}

	/**
	 * Surrounding blanks are ignored; null or non-numeric text gives defaultValue.
	 */
	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Compares dotted version strings part by part as numbers; a missing or non-numeric part
	 * counts as 0, so "1.2" is older than "1.16".
	 */
	public static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			int va = i < pa.length ? parseInt(pa[i], 0) : 0;
			int vb = i < pb.length ? parseInt(pb[i], 0) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	public static short parseShort(String value) {
		return parseShort(value, (short) 0);
	}

	public static short parseShort(String value, short defaultValue) {
		try {
			return Short.parseShort(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float parseFloat(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static byte parseByte(String value) {
		try {
			return Byte.parseByte(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "1", "true" and "yes" (any case) are true; anything else, null included, is false.
	 */
	public static boolean parseBoolean(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
	}

	/**
	 * The value, or defaultValue when it is null or empty.
	 */
	public static String strVal(String value, String defaultValue) {
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Splits on the regular expression delimiter; null text gives null.
	 */
	public static String[] getSplitedStringwithDelimeter(String text, String delimiter) {
		if (text == null) {
			return null;
		}
		return text.split(delimiter);
	}

	/**
	 * The key's value as text, or defaultValue when the object lacks the key.
	 */
	public static String getValue(JSONObject obj, String key, String defaultValue) {
		if (obj == null || !obj.has(key) || obj.isNull(key)) {
			return defaultValue;
		}
		return obj.optString(key, defaultValue);
	}

	/**
	 * Puts the first name in place of "%1" (or the first "%s") and the second in place of "%2"
	 * (or the second "%s").
	 */
	public static String replaceString(String text, String first, String second) {
		if (text == null) {
			return "";
		}
		String result = text;
		if (result.contains("%1") || result.contains("%2")) {
			result = result.replace("%1", first).replace("%2", second);
		} else {
			result = result.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(first));
			result = result.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(second));
		}
		return result;
	}

	/**
	 * Reads the whole stream as UTF-8 text; the stream is closed. A read failure gives what was
	 * read so far.
	 */
	public static String inputStreamToString(InputStream inputStream) {
		StringBuilder builder = new StringBuilder();
		if (inputStream == null) {
			return "";
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			char[] buffer = new char[1024];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				builder.append(buffer, 0, count);
			}
			reader.close();
		} catch (Exception e) {
			GapiLog.e("inputStreamToString(TapFishUtil)", e);
		} finally {
			closeQuietly(inputStream);
		}
		return builder.toString();
	}

	public static String readRawTextFile(int resId) {
		try {
			return inputStreamToString(BaseActivity.getContext().getResources().openRawResource(resId));
		} catch (Exception e) {
			GapiLog.e("readRawTextFile(TapFishUtil)", e);
			return null;
		}
	}

	/**
	 * The server-configured text of the custom attribute key, else the language resource of the
	 * same id.
	 */
	public static String getServerConfigurableStringOrDefaultIfNotExist(String key) {
		String value = getCustomAttributeValueAsString(key);
		if (value == null || value.trim().length() == 0) {
			value = GapiConfig.getInstance().getMsgById(key);
		}
		return value;
	}

	public static String getCustomAttributeValueAsString(String key) {
		try {
			ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
			if (responseObject != null && responseObject.getCustomAttributesMap() != null) {
				return responseObject.getCustomAttributesMap().get(key);
			}
		} catch (Exception e) {
			GapiLog.e("getCustomAttributeValueAsString(TapFishUtil)", e);
		}
		return null;
	}

	public static boolean getCustomAttributeValueAsBoolean(String key) {
		return parseBoolean(getCustomAttributeValueAsString(key));
	}

	// ---------------------------------------------------------------------------------------
	// Comparators
	// ---------------------------------------------------------------------------------------

	/**
	 * Orders texts holding numbers by their value ("2" before "10").
	 */
	public static class StringNumbersArrayComparator implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			long l = parseLong(lhs);
			long r = parseLong(rhs);
			return l == r ? 0 : (l < r ? -1 : 1);
		}
	}

	/**
	 * Orders store items by ascending visible id.
	 */
	public static class VirtualItemArrayByIdSorter implements Comparator<IStoreItemModel> {
		@Override
		public int compare(IStoreItemModel lhs, IStoreItemModel rhs) {
			int l = lhs.getVisible_id();
			int r = rhs.getVisible_id();
			return l == r ? 0 : (l < r ? -1 : 1);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Store look-ups
	// ---------------------------------------------------------------------------------------

	public static StoreVirtualItem getVirtualItem(short storeId, short categoryId, short itemId) {
		return getVirtualItem(storeId, categoryId, itemId, false);
	}

	/**
	 * Looks the item up in the loaded stores. With isBreeded, a breeded proxy whose model cannot
	 * be read from the store database is returned as a plain copy of the proxy
	 * (StoreVirtualItemBreededProxy.getSVIClone). Null when the store, category or item is
	 * missing.
	 */
	public static StoreVirtualItem getVirtualItem(short storeId, short categoryId, short itemId, boolean isBreeded) {
		StoreVirtualItem item = null;
		try {
			StoreModel store = GapiConfig.getInstance().getStoreModel(storeId);
			if (store != null) {
				StoreCategoryModel category = store.getStoreCatogoryModel(categoryId);
				if (category != null) {
					IStoreItemModel itemModel = category.getStoreItemModel(itemId);
					if (itemModel != null) {
						StoreItemModel model = itemModel.getModel();
						if (model == null && isBreeded && itemModel instanceof StoreVirtualItemBreededProxy) {
							model = ((StoreVirtualItemBreededProxy) itemModel).getSVIClone();
							((StoreVirtualItemBreededProxy) itemModel).setModel(model);
						}
						if (model instanceof StoreVirtualItem) {
							item = (StoreVirtualItem) model;
							if (item.getCategory() == null) {
								item.setCategory(category);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("getVirtualItem(TapFishUtil)", e);
		}
		return item;
	}

	/**
	 * The item named by "store<delimiter>category<delimiter>item", e.g. "5_54_1" with "_".
	 */
	public static StoreVirtualItem getStoreVirtualItem(String ids, String delimiter) {
		String[] parts = getSplitedStringwithDelimeter(ids, delimiter);
		return getStoreVirtualitem(parts);
	}

	/**
	 * The item named by {store, category, item}; null unless there are three ids.
	 */
	public static StoreVirtualItem getStoreVirtualitem(String[] ids) {
		if (ids == null || ids.length < 3) {
			return null;
		}
		return getVirtualItem(parseShort(ids[0], (short) -1), parseShort(ids[1], (short) -1),
				parseShort(ids[2], (short) -1));
	}

	/**
	 * "store_category_item" of the item, or "" for none.
	 */
	public static String getItemIdWithUnderScore(StoreVirtualItem item) {
		if (item == null) {
			return "";
		}
		return item.getStoreVisibleId() + "_" + item.getCategorVisibleId() + "_" + item.getVisible_id();
	}

	public static StoreModel getStoreModelByName(String storeName) {
		HashMap<String, StoreModel> stores = GapiConfig.getInstance().storeModelList;
		if (stores != null && storeName != null) {
			for (StoreModel store : stores.values()) {
				if (store != null && storeName.equalsIgnoreCase(store.getName())) {
					return store;
				}
			}
		}
		return null;
	}

	/**
	 * Visible id of the store with that name, or -1 when no loaded store has it.
	 */
	public static int getStoreIDForStoreName(String storeName) {
		StoreModel store = getStoreModelByName(storeName);
		if (store == null) {
			return -1;
		}
		return store.getVisible_id();
	}

	/**
	 * The category's item with the lowest position.
	 */
	public static StoreVirtualItem getFirstStoreItemFromCategory(short storeId, short categoryId) {
		StoreModel store = GapiConfig.getInstance().getStoreModel(storeId);
		if (store == null) {
			return null;
		}
		StoreCategoryModel category = store.getStoreCatogoryModel(categoryId);
		if (category == null || category.items == null) {
			return null;
		}
		IStoreItemModel first = null;
		for (IStoreItemModel itemModel : category.items.values()) {
			if (first == null || itemModel.getPosition() < first.getPosition()) {
				first = itemModel;
			}
		}
		if (first == null) {
			return null;
		}
		return getVirtualItem(storeId, categoryId, first.getVisible_id());
	}

	/**
	 * A fish by its visible id: the Fish Eggs store's categories first, then the breeded store.
	 */
	public static StoreVirtualItem getFishVirtualItemByID(int fishId) {
		short id = (short) fishId;
		StoreModel fishStore = getStoreModelByName("Fish Eggs");
		if (fishStore != null && fishStore.categoryList != null) {
			for (StoreCategoryModel category : fishStore.categoryList.values()) {
				if (category.getStoreItemModel(id) != null) {
					StoreVirtualItem item = getVirtualItem(fishStore.getVisible_id(), category.getVisible_id(), id);
					if (item != null) {
						return item;
					}
				}
			}
		}
		return getBreededVirtualItem(id);
	}

	/**
	 * A bred fish of the breeded store (2), category 0.
	 */
	public static StoreVirtualItem getBreededVirtualItem(short visibleId) {
		return getVirtualItem((short) 2, (short) 0, visibleId, true);
	}

	/**
	 * The offspring of two fish in the breed table of the breeded store (2.db): the first item
	 * bred from the pair, in either order. Null when the pair breeds nothing.
	 */
	public static StoreVirtualItem getFromBreedTable(String fish1Id, String fish2Id) {
		ArrayList<StoreItemModel> list = getBreededCombinations(fish1Id, fish2Id);
		if (list == null || list.size() == 0) {
			return null;
		}
		return toBreededVirtualItem(list.get(0));
	}

	/**
	 * The offspring of two fish whose pair has several offspring ("_generates_multiple_offsprings"):
	 * one of them, picked at random. Null when the pair has none.
	 */
	public static StoreVirtualItem getFromMysteryBreedTable(String fish1Id, String fish2Id) {
		ArrayList<StoreItemModel> list = getBreededCombinations(fish1Id, fish2Id);
		if (list == null || list.size() == 0) {
			return null;
		}
		return toBreededVirtualItem(list.get(new Random().nextInt(list.size())));
	}

	private static ArrayList<StoreItemModel> getBreededCombinations(String fish1Id, String fish2Id) {
		try {
			StoreModel sm = GapiConfig.getInstance().storeModelList.get("2");
			com.dalrinor.gapi.database.StoreDatabaseManager manager = new com.dalrinor.gapi.database.StoreDatabaseManager(
					"2.db", PACKAGE_DATA_PATH + "download/stores/");
			return manager.fetchBreededStoreCombination(sm.categoryList.get("0"), parseShort(fish1Id), parseShort(fish2Id));
		} catch (Exception e) {
			GapiLog.e("getBreededCombinations(TapFishUtil)", e);
			return null;
		}
	}

	private static StoreVirtualItem toBreededVirtualItem(StoreItemModel model) {
		StoreVirtualItem item = getBreededVirtualItem(model.getVisible_id());
		if (item == null && model instanceof StoreVirtualItem) {
			item = (StoreVirtualItem) model;
		}
		return item;
	}

	/**
	 * A mystery-lab offspring by its visible id in the breeded store.
	 */
	public static StoreVirtualItem getFromMysteryBreedTable(int childId) {
		return getBreededVirtualItem((short) childId);
	}

	/**
	 * Old offspring id to new offspring id, from the server's "breeding_combination_result"
	 * custom attribute (a JSON object of id texts); empty when it is not set.
	 */
	public static HashMap<String, String> getBreedingCombinationResultList() {
		HashMap<String, String> list = new HashMap<String, String>();
		String json = getCustomAttributeValueAsString("breeding_combination_result");
		if (json != null && json.trim().length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				Iterator<?> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					list.put(key, jsonObject.getString(key));
				}
			} catch (Exception e) {
				GapiLog.e("getBreedingCombinationResultList(TapFishUtil)", e);
			}
		}
		return list;
	}

	/**
	 * A training-event tank: the BreedingLab store's tank item (category 1) of that id.
	 */
	public static StoreVirtualItem getTrainingTankVirtualItem(int tankId) {
		StoreModel breedingLab = getStoreModelByName("BreedingLab");
		if (breedingLab == null) {
			return null;
		}
		return getVirtualItem(breedingLab.getVisible_id(), (short) 1, (short) tankId);
	}

	public static boolean isTrainable(StoreVirtualItem item) {
		return item != null && parseInt(item.getAttribute("_is_trainable")) == 1;
	}

	/**
	 * Breeding time of a pair in seconds: the longer of the parents' times to breed (minutes).
	 */
	public static long getFishBreedingTime(int fish1TimeToBreed, int fish2TimeToBreed) {
		return Math.max(fish1TimeToBreed, fish2TimeToBreed) * 60L;
	}

	/**
	 * The items given with an item: the "store_category_item" entries of its "_gifts" list.
	 */
	public static ArrayList<StoreVirtualItem> getGiftVirtualItem(StoreVirtualItem item) {
		ArrayList<StoreVirtualItem> gifts = new ArrayList<StoreVirtualItem>();
		if (item == null) {
			return gifts;
		}
		String giftsListinCSV = strVal(item.getAttribute("_gifts"), "");
		if (giftsListinCSV.equals("") || giftsListinCSV.equals("0")) {
			return gifts;
		}
		String[] giftList = GoogleInappUtil.getVirtualItemGiftList(giftsListinCSV);
		if (giftList != null) {
			for (String gift : giftList) {
				String[] info = GoogleInappUtil.getSplittedVirtualItemInfo(gift.trim());
				if (GoogleInappUtil.isGiftValid(info)) {
					StoreVirtualItem giftItem = getStoreVirtualitem(info);
					if (giftItem != null) {
						gifts.add(giftItem);
					}
				}
			}
		}
		return gifts;
	}

	/**
	 * The bucks given with an item: the sum of its "_gifts" entries of the form "BUCKS_n".
	 */
	public static int getBucks(StoreVirtualItem item) {
		int bucks = 0;
		if (item == null) {
			return bucks;
		}
		String[] giftList = GoogleInappUtil.getVirtualItemGiftList(strVal(item.getAttribute("_gifts"), ""));
		if (giftList != null) {
			for (String gift : giftList) {
				String[] info = GoogleInappUtil.getSplittedVirtualItemInfo(gift.trim());
				if (info != null && info.length == 2 && info[0].equalsIgnoreCase("BUCKS")) {
					bucks += parseInt(info[1]);
				}
			}
		}
		return bucks;
	}

	/**
	 * Extension of the item's file whose name starts with fileName (e.g. "mp3" for "sound.mp3"),
	 * or "" when the item has none.
	 */
	public static String getSoundFileExtension(StoreVirtualItem item, String fileName) {
		try {
			File folder = new File(item.getPath());
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					String name = file.getName();
					if (name.startsWith(fileName + ".")) {
						return name.substring(fileName.length() + 1);
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("getSoundFileExtension(TapFishUtil)", e);
		}
		return "";
	}

	/**
	 * True when a downloaded item's images are not all on disk, so it has to be downloaded again.
	 */
	public static boolean checkImagesDownloadedarenotCorrect(StoreVirtualItem item) {
		if (item == null || item.isLocal()) {
			return false;
		}
		String path = item.getPath();
		if (path == null || path.equals("")) {
			return true;
		}
		File folder = new File(path);
		String[] files = folder.list();
		if (!folder.isDirectory() || files == null || files.length == 0) {
			return true;
		}
		if ("Fish Eggs".equalsIgnoreCase(item.getStoreName())) {
			return !TextureManager.getInstance().isAllBitmapsExists(item, "1", "2", "3", "selected");
		}
		return false;
	}

	/**
	 * True when the background is already in the player's database.
	 */
	public static boolean isBackgroundAlreadyBought(short storeId, short categoryId, short itemId) {
		return TapFishDataHelper.getInstance().getBackgroundID(storeId, categoryId, itemId) > 0;
	}

	// ---------------------------------------------------------------------------------------
	// Promotions and user messages
	// ---------------------------------------------------------------------------------------

	/**
	 * The promotion to show now: the one marked "pre" if any, else the next one after the
	 * connect reply's cursor (the cursor then moves on). Null when there is none.
	 */
	public static PromotionModel getPromotion() {
		ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
		if (responseObject == null || !responseObject.isPromotionAvailable()) {
			return null;
		}
		ArrayList<PromotionModel> promotions = responseObject.getPromotionList();
		if (promotions == null || promotions.size() == 0) {
			return null;
		}
		int index;
		if (responseObject.isPromotion_priorityset() && responseObject.getPromotion_priorityindex() >= 0
				&& responseObject.getPromotion_priorityindex() < promotions.size()) {
			index = responseObject.getPromotion_priorityindex();
			responseObject.setPromotion_priorityset(false);
		} else {
			index = (responseObject.getPromotion_cursor() + 1) % promotions.size();
			if (index < 0) {
				index = 0;
			}
		}
		responseObject.setPromotion_cursor(index);
		return promotions.get(index);
	}

	/**
	 * Remembers the hash of the shown user message, so its button glows no more.
	 */
	public static void storeUserMessageHashInPref() {
		String hash = getUserMessageHash();
		if (hash != null) {
			TFPreferencesManager.getDefaultSharedPreferences().putString("USER_MESSAGE_HASH", hash);
		}
	}

	/**
	 * True while the connect reply carries a user message that has not been seen.
	 */
	public static boolean shouldUserMessageButtonGlow() {
		String hash = getUserMessageHash();
		if (hash == null) {
			return false;
		}
		return !hash.equals(TFPreferencesManager.getDefaultSharedPreferences().getString("USER_MESSAGE_HASH", ""));
	}

	private static String getUserMessageHash() {
		if (StoreController.getInstance().userMessageModel == null
				|| StoreController.getInstance().userMessageModel.getMessage() == null) {
			return null;
		}
		try {
			return Util.generateSHA1Hash(StoreController.getInstance().userMessageModel.getMessage());
		} catch (Exception e) {
			GapiLog.e("getUserMessageHash(TapFishUtil)", e);
			return StoreController.getInstance().userMessageModel.getMessage();
		}
	}

	/**
	 * True when the user message button leads to a store that exists.
	 */
	public static boolean canRedirectToUserMessage(int buttonIndex) {
		return StoreController.getInstance().isStoreExists(buttonIndex);
	}

	public static void showUserMessageNavigationUI() {
		showUserMessageNavigationUI(0);
	}

	/**
	 * Opens the store at the category and item of the user message's button.
	 */
	public static void showUserMessageNavigationUI(int buttonIndex) {
		StoreController controller = StoreController.getInstance();
		if (controller.userMessageModel == null) {
			return;
		}
		UserMessageButtonModel button = controller.userMessageModel.getButtonAt(buttonIndex);
		if (button == null || button.getStoreName() == null || TapFishBaseActivity.getActivity() == null) {
			return;
		}
		if (button.getStoreName().equalsIgnoreCase("DreamFishCurrency")) {
			showCurrencyStoreAndDownloadGifts("bucks");
			return;
		}
		ArrayList<StoreModel> stores = controller.storesOnlyForStoreManager;
		if (stores != null) {
			for (int i = 0; i < stores.size(); i++) {
				if (button.getStoreName().equalsIgnoreCase(stores.get(i).getName())) {
					if (button.getCatId() != -1 && button.getItemId() != -1) {
						TapFishBaseActivity.getActivity().getStoreManager().showItem(i, button.getCatId(), button.getItemId(), true, false);
					} else {
						TapFishBaseActivity.getActivity().getStoreManager().showStoreItemFromUSerMessage(i);
					}
					return;
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// Currency
	// ---------------------------------------------------------------------------------------

	/**
	 * True when the player can pay the item's bucks or coins price; otherwise the no-currency
	 * dialog is shown (its OK opens the currency store) and false is returned.
	 */
	public static boolean isRequiredAmountAvailable(StoreVirtualItem item, final android.app.Dialog dialog) {
		if (item == null) {
			return false;
		}
		final boolean isBucks;
		if (item.getBucks() > 0) {
			if (UserManager.getInstance().isEnoughBucks((int) item.getBucks())) {
				return true;
			}
			isBucks = true;
		} else if (item.getCoins() > 0) {
			if (UserManager.getInstance().isEnoughCoins((int) item.getCoins())) {
				return true;
			}
			isBucks = false;
		} else {
			return true;
		}
		showNoCurrencyDialog(isBucks, new DialogNotificationAdapter() {
			@Override
			public void onOk() {
				DialogManager.getInstance().hide();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				showCurrencyStoreAndDownloadGifts(isBucks ? "bucks" : "coins");
			}

			@Override
			public void onCancel() {
				DialogManager.getInstance().hide();
			}
		});
		return false;
	}

	/**
	 * Tells the player there are not enough bucks (or coins) and offers more; the listener gets
	 * the dialog's buttons. Without a listener, OK opens the currency store.
	 */
	public static void showNoCurrencyDialog(final boolean isBucks, DialogNotificationListener listener) {
		if (listener == null) {
			listener = new DialogNotificationAdapter() {
				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
					showCurrencyStoreAndDownloadGifts(isBucks ? "bucks" : "coins");
				}

				@Override
				public void onCancel() {
					DialogManager.getInstance().hide();
				}
			};
		}
		String message = GapiConfig.getInstance().getMsgById(isBucks ? "not_enough_bucks" : "not_enough_coins");
		String title = GapiConfig.getInstance().getMsgById(isBucks ? "buy_fish_bucks" : "buy_fish_coins");
		DialogManager.getInstance().show(message, title, GapiConfig.getInstance().getMsgById("buy"),
				GapiConfig.getInstance().getMsgById("cancel"), true, true, listener);
	}

	/**
	 * The no-currency dialog of the deep-dive screens, which have no currency store: OK asks the
	 * main screen to open the store when the player is back there ("showInapp", read by
	 * TFActivityOnStart), then the listener leaves the dive.
	 */
	public static void showDeepDiveNoCurrencyDialog(final boolean isBucks, final DialogNotificationListener listener) {
		String message = GapiConfig.getInstance().getMsgById(isBucks ? "not_enough_bucks" : "not_enough_coins");
		DialogManager.getInstance().show(message, GapiConfig.getInstance().getMsgById(isBucks ? "buy_fish_bucks" : "buy_fish_coins"),
				GapiConfig.getInstance().getMsgById("buy"), GapiConfig.getInstance().getMsgById("cancel"), true, true, new DialogNotificationListener() {
					@Override
					public void onOk() {
						TFPreferencesManager.getDefaultSharedPreferences().putString("showInapp", isBucks ? "bucks" : "coins");
						if (listener != null) {
							listener.onOk();
						}
					}

					@Override
					public void onCancel() {
						DialogManager.getInstance().hide();
						if (listener != null) {
							listener.onCancel();
						}
					}

					@Override
					public void onClose() {
						if (listener != null) {
							listener.onClose();
						}
					}

					@Override
					public void onDismiss() {
						if (listener != null) {
							listener.onDismiss();
						}
					}
				});
	}

	/**
	 * Opens the bucks (or coins) purchase dialog of the currency store (26) once the icons of the
	 * bonus gifts of its items are on disk.
	 */
	public static void showCurrencyStoreAndDownloadGifts(final String currency) {
		final StoreModel bucksStore = GapiConfig.getInstance().getStoreModel((short) 26);
		if (bucksStore == null) {
			return;
		}
		ArrayList<StoreVirtualItem> giftsToDownload = new ArrayList<StoreVirtualItem>();
		if (bucksStore.categoryList != null) {
			for (StoreCategoryModel category : bucksStore.categoryList.values()) {
				for (IStoreItemModel itemModel : category.items.values()) {
					StoreVirtualItem item = getVirtualItem(bucksStore.getVisible_id(), category.getVisible_id(), itemModel.getVisible_id());
					for (StoreVirtualItem gift : getGiftVirtualItem(item)) {
						if (!gift.isLocal() && (gift.getThumbnailPath() == null || gift.getThumbnailPath().equals(""))
								&& !giftsToDownload.contains(gift)) {
							giftsToDownload.add(gift);
						}
					}
				}
			}
		}
		final Runnable showStore = new Runnable() {
			@Override
			public void run() {
				if (isAmazonBuild()) {
					AmazonInappPurchaseDialog.getInstance(bucksStore).show(currency, false);
				} else {
					GoogleInappPurchase.getInstance(bucksStore).show(currency, false);
				}
			}
		};
		if (giftsToDownload.size() == 0) {
			new Handler(Looper.getMainLooper()).post(showStore);
		} else {
			DownloadResourcesDialog.getInstance().downloadThumbnailResources(giftsToDownload, "Downloading Resources...",
					new DownloadResourcesListener() {
						@Override
						public void onDownloadSuccess() {
							new Handler(Looper.getMainLooper()).post(showStore);
						}

						@Override
						public void onDownloadStart() {
						}

						@Override
						public void onDownloadFailure(String error) {
							// The store still opens; the gifts show without icons.
							new Handler(Looper.getMainLooper()).post(showStore);
						}
					}, true);
		}
	}

	/**
	 * Tells the player the event's maximum leaderboard score is reached; shown once per event
	 * (PostEventGiftingManager sets "SHOW_MAXIMUM_POINT_MSG" when an event starts).
	 */
	public static void showMaximumPointsMsg() {
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean("SHOW_MAXIMUM_POINT_MSG", false);
		DialogManager.getInstance().show("You have reached the maximum points for this event. Points you earn now will not count.",
				"Congratulations!", GapiConfig.getInstance().getMsgById("ok"), "", true, false, new DialogNotificationAdapter() {
					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
					}
				});
	}

	// ---------------------------------------------------------------------------------------
	// Rewards and inventory
	// ---------------------------------------------------------------------------------------

	/**
	 * Gives the item to the player: a fish goes into the current tank, or into the inventory when
	 * the tank takes no more; a second food brick goes into the inventory; other items are placed
	 * in the tank (TankManager.addReward). Unless isFree, the item's price is taken. Returns 1 for
	 * the tank, 2 for the inventory and 0 when the item could not be given.
	 */
	public static int claimReward(StoreVirtualItem item, boolean updateUser, boolean isFree, boolean showDialog,
			boolean showFishUnlockedMsg) {
		return claimReward(item, updateUser, isFree, showDialog, showFishUnlockedMsg, true);
	}

	/**
	 * As above; without addToTank a fish, decoration, plant or food brick goes straight into the
	 * inventory.
	 */
	public static int claimReward(StoreVirtualItem item, boolean updateUser, boolean isFree, boolean showDialog,
			boolean showFishUnlockedMsg, boolean addToTank) {
		int result = 0;
		if (item == null || item.getName() == null) {
			return result;
		}
		try {
			String storeName = item.getStoreName();
			if ("Fish Eggs".equals(storeName) || item.getStoreVisibleId() == 2) {
				Fish fish = null;
				if (addToTank && TankManager.getInstance().getCurrentTank() != null) {
					fish = TankManager.getInstance().getCurrentTank().addFish(item, (int) GameUIManager.screenWidth / 2 - 50,
							(int) GameUIManager.screenHeight - 80, true, false, null, false);
				}
				if (fish != null) {
					TankManager.getInstance().getCurrentTank().AddInFishLayer(fish);
					result = 1;
				} else if (addFishToInventoryDB(new Fish(item, 0, 0, true))) {
					result = 2;
				}
				if (result != 0 && showFishUnlockedMsg) {
					new AnimationsManager().showTextAnimation(item.getName() + " unlocked!", GameUIManager.screenWidth / 2.0f,
							GameUIManager.screenHeight / 2.0f, GameUIManager.screenWidth / 2.0f,
							GameUIManager.screenHeight / 2.0f - 50, 20, -16711936);
				}
			} else if ("Food Bricks".equals(storeName) && (!addToTank || TankManager.getInstance().isFoodBrickExists())) {
				if (addFoodBrickToInventoryDB(new FoodBrick(item, 0, 0))) {
					result = 2;
				}
			} else if (!addToTank && "Decorations".equals(storeName)) {
				if (addDecorationToInventoryDB(new Decoration(item, 0, 0, 1, true))) {
					result = 2;
				}
			} else if (!addToTank && "Plant".equals(storeName)) {
				if (addPlantToInventoryDB(new Plant(item, 0, 0, 1))) {
					result = 2;
				}
			} else if ("Backgrounds".equals(storeName) || "Decorations".equals(storeName) || "Plant".equals(storeName)
					|| "Food Bricks".equals(storeName)) {
				TankManager.getInstance().addReward(item);
				result = 1;
			}

			if (result != 0) {
				if (!isFree) {
					StoreController.getInstance().itemPriceDeduction(item);
				}
				if (updateUser) {
					UserManager.getInstance().updateUser();
				}
				if (showDialog) {
					String text = result == 1 ? item.getName() + " has been added to your tank."
							: item.getName() + " has been moved to inventory.";
					DialogManager.getInstance().show(text, "Congratulations!", "Ok", "", true, false, new DialogNotificationAdapter() {
						@Override
						public void onOk() {
							DialogManager.getInstance().hide();
						}
					});
				}
			}
		} catch (Exception e) {
			GapiLog.e("claimReward(TapFishUtil)", e);
			result = 0;
		}
		return result;
	}

	public static boolean addFishToInventoryDB(Fish fish) {
		return TapFishDataHelper.getInstance().insertInventoryFish(fish);
	}

	public static boolean addDecorationToInventoryDB(Decoration decoration) {
		return TapFishDataHelper.getInstance().insertInventoryDecoration(decoration);
	}

	public static boolean addPlantToInventoryDB(Plant plant) {
		return TapFishDataHelper.getInstance().insertInventoryPlant(plant);
	}

	public static boolean addFoodBrickToInventoryDB(FoodBrick foodBrick) {
		return TapFishDataHelper.getInstance().insertInventoryFoodBrick(foodBrick);
	}

	/**
	 * The inventory slot's store item. When its images are not on disk yet and
	 * downloadIfMissing is set, they are downloaded and the slot is filled again afterwards
	 * (PannelManager.setInventoryImageItem).
	 */
	public static StoreVirtualItem setVirtualItemPathForInventory(short storeId, short categoryId, short itemId,
			boolean downloadIfMissing, final PannelManager pannelManager, final int inventoryItemNumber,
			final InventoryItem inventoryItem, final String itemCount) {
		final StoreVirtualItem virtualItem = getVirtualItem(storeId, categoryId, itemId, true);
		if (virtualItem == null || virtualItem.isLocal()) {
			return virtualItem;
		}
		if (virtualItem.getPath() == null || virtualItem.getPath().equals("")) {
			StoreResourceModel zipModel = virtualItem.getResourceForType("default_zip");
			if (zipModel == null) {
				return virtualItem;
			}
			final String zipPath = PACKAGE_DATA_PATH + "download/" + zipModel.getId().replace("$", "");
			if (new File(zipPath).exists()) {
				virtualItem.setPath(zipPath);
			} else if (downloadIfMissing) {
				downloadStoreVirtualItem(new DownloadResourcesListener() {
					@Override
					public void onDownloadSuccess() {
						virtualItem.setPath(zipPath);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (pannelManager != null) {
									pannelManager.setInventoryImageItem(virtualItem, inventoryItemNumber, inventoryItem, itemCount);
								}
							}
						});
					}

					@Override
					public void onDownloadStart() {
					}

					@Override
					public void onDownloadFailure(String msg) {
						GapiLog.i(TAG, "inventory item download failed: " + msg);
					}
				}, virtualItem, zipPath);
			}
		}
		return virtualItem;
	}

	// ---------------------------------------------------------------------------------------
	// Downloads
	// ---------------------------------------------------------------------------------------

	/**
	 * Downloads the item's default zip into zipPath's folder and reports to the listener.
	 */
	public static void downloadStoreVirtualItem(final DownloadResourcesListener listener, final StoreVirtualItem item, final String zipPath) {
		ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
		requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, item));
		MultiResourceDownloader downloader = new MultiResourceDownloader(new MultiResourceDownloadListener() {
			private String error = null;

			@Override
			public void onDownloadingStart() {
				if (listener != null) {
					listener.onDownloadStart();
				}
			}

			@Override
			public void onSuccess(IStoreModel stm) {
				if (zipPath != null) {
					item.setPath(zipPath);
				}
			}

			@Override
			public void onFail(IStoreModel stm, Constants.StatusType errorType, String errorDesc) {
				error = errorDesc;
			}

			@Override
			public void onTotalProgress(int percentageComplete) {
			}

			@Override
			public void onDownloadingFinished(int failedCount, int successCount) {
				if (listener == null) {
					return;
				}
				if (failedCount == 0) {
					listener.onDownloadSuccess();
				} else {
					listener.onDownloadFailure(error);
				}
			}
		});
		downloader.fetchStoreItems(requests);
	}

	/**
	 * Downloads the default zips of the items; the listener gets the downloader's callbacks.
	 */
	public static void downloadStoreVirtualItems(MultiResourceDownloadListener listener, StoreVirtualItem... items) {
		ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
		for (StoreVirtualItem item : items) {
			if (item != null) {
				requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, item));
			}
		}
		new MultiResourceDownloader(listener).fetchStoreItems(requests);
	}

	/**
	 * Downloads the reward items, then gives the rewards (TFQuestActionRewardAnimationHandler).
	 * A failed download offers a retry.
	 */
	public static void downloadItems(final ArrayList<StoreVirtualItem> itemsToDownload, final ArrayList<Reward> rewards) {
		DownloadResourcesDialog.destroy();
		DownloadResourcesDialog.getInstance().downloadResources(itemsToDownload, "Downloading Resources...", new DownloadResourcesListener() {
			@Override
			public void onDownloadSuccess() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						new TFQuestActionRewardAnimationHandler(rewards, itemsToDownload, -1, -1);
					}
				});
			}

			@Override
			public void onDownloadStart() {
			}

			@Override
			public void onDownloadFailure(String error) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						DialogManager.getInstance().show("Some images could not be downloaded. Do you want to try again?", null, "Retry",
								"Cancel", true, true, new DialogNotificationAdapter() {
									@Override
									public void onOk() {
										DialogManager.getInstance().hide();
										downloadItems(itemsToDownload, rewards);
									}

									@Override
									public void onCancel() {
										DialogManager.getInstance().hide();
									}
								});
					}
				});
			}
		}, true);
	}

	public static void downloadStoreItemIcon(StoreVirtualItem item, String type, ImageView imageView, ProgressBar progressBar,
			TFStoreItemIconListener listener) {
		downloadStoreItemIcon(item, type, imageView, progressBar, listener, false);
	}

	/**
	 * Shows the item's store icon in the image view: the local item's image of that type, or the
	 * downloaded thumbnail, which is downloaded first when it is not on disk (the progress bar
	 * shows meanwhile). The listener gets the bitmap.
	 */
	public static void downloadStoreItemIcon(final StoreVirtualItem item, final String type, final ImageView imageView,
			final ProgressBar progressBar, final TFStoreItemIconListener listener, final boolean isRotated) {
		if (item == null) {
			if (listener != null) {
				listener.onFailure();
			}
			return;
		}
		final Runnable showIcon = new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = item.isLocal() ? TextureManager.getInstance().getBitmap(item, type)
						: TextureManager.getInstance().getThumbnail(item);
				if (bitmap != null && isRotated) {
					bitmap = rotateBitmap(bitmap);
				}
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setVisibility(View.VISIBLE);
					}
					if (listener != null) {
						listener.onSuccess(item, bitmap);
					}
				} else if (listener != null) {
					listener.onFailure();
				}
			}
		};
		if (item.isLocal() || (item.getThumbnailPath() != null && !item.getThumbnailPath().equals("")
				&& new File(item.getThumbnailPath() + "/thumb.png").exists())) {
			showIcon.run();
			return;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
		requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, item));
		new MultiResourceDownloader(new MultiResourceDownloadListener() {
			@Override
			public void onDownloadingStart() {
			}

			@Override
			public void onSuccess(IStoreModel stm) {
			}

			@Override
			public void onFail(IStoreModel stm, Constants.StatusType errorType, String errorDesc) {
			}

			@Override
			public void onTotalProgress(int percentageComplete) {
			}

			@Override
			public void onDownloadingFinished(int failedCount, int successCount) {
				new Handler(Looper.getMainLooper()).post(showIcon);
			}
		}).fetchStoreItems(requests);
	}

	// ---------------------------------------------------------------------------------------
	// Game state
	// ---------------------------------------------------------------------------------------

	/**
	 * Posts the saved game (tapfish.sqlite, zipped and Base64 encoded, in "GameStates") with the
	 * level and XP to the game-state server (GS/postGameState). The reply is read by
	 * PostGameStateNotification, which calls the listener.
	 */
	public static void postGameState(int level, int xp, GameStateNotificationListener listener) {
		try {
			if (GapiConfig.getInstance().getM_TapFishGameStateBaseURL() == null) {
				return;
			}
			Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
			paramMap.put("udid", GapiConfig.getInstance().udid);
			paramMap.put("game", GapiConfig.getInstance().game);
			paramMap.put("level", String.valueOf(level));
			paramMap.put("experience", String.valueOf(xp));
			paramMap.put("GV", GapiConfig.getInstance().getGV());
			paramMap.put("type", "android");
			paramMap.put("GameStates", encodeGameDatabase(PACKAGE_DATA_PATH + "databases/tapfish.sqlite"));
			WebFetcher fetcher = WebFetcher.webFetcherPostRequestWithDelegate(new PostGameStateNotification(listener, null),
					GapiConfig.getInstance().getM_TapFishGameStateBaseURL() + "/postGameState", 0, paramMap);
			if (fetcher != null) {
				fetcher.startFetchingAsynchronously();
			}
		} catch (Exception e) {
			GapiLog.e("postGameState(TapFishUtil)", e);
			if (listener != null) {
				listener.onFailure(e.getMessage(), 0);
			}
		}
	}

	private static String encodeGameDatabase(String dbPath) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("tapfish.sqlite"));
		FileInputStream in = new FileInputStream(dbPath);
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			zip.write(buffer, 0, count);
		}
		in.close();
		zip.closeEntry();
		zip.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * True when a fetched game state is usable: a level from 1 to the top level 80 and an XP that
	 * is not negative.
	 */
	public static boolean checkIntegrityOfGameState(GameState gameState) {
		if (gameState == null) {
			return false;
		}
		int level = parseInt(gameState.getLevel());
		return level >= 1 && level <= 80 && parseLong(gameState.getExperience()) >= 0;
	}

	/**
	 * Loads the level table of the Configurations store (category 4, item 1,
	 * "_general_configuration") into the game database, which a fetched game state has just
	 * replaced.
	 */
	public static void loadMetadataForGamestateObjects() {
		try {
			StoreModel configStoreModel = getStoreModelByName("Configurations");
			if (configStoreModel == null) {
				return;
			}
			StoreCategoryModel catModel = configStoreModel.getStoreCatogoryModel((short) 4);
			if (catModel == null || catModel.items.get("1") == null) {
				return;
			}
			String metadata = catModel.items.get("1").getAttribute("_general_configuration");
			if (metadata == null) {
				return;
			}
			ArrayList<Integer> levels = new ArrayList<Integer>();
			ArrayList<Integer> xp = new ArrayList<Integer>();
			ArrayList<Integer> rewardCoins = new ArrayList<Integer>();
			ArrayList<Integer> rewardBucks = new ArrayList<Integer>();
			boolean itemsStart = false;
			for (String line : metadata.replaceAll("&#x0A;", "\n").split("\n")) {
				String[] values = line.split(",");
				if (!itemsStart) {
					itemsStart = values.length > 0 && values[values.length - 1].trim().equalsIgnoreCase("reward_bucks");
					continue;
				}
				if (values.length < 4 || values[0].trim().length() == 0) {
					continue;
				}
				levels.add(parseInt(values[0]));
				xp.add(parseInt(values[1]));
				rewardCoins.add(parseInt(values[2]));
				rewardBucks.add(parseInt(values[3]));
			}
			if (levels.size() > 0) {
				TapFishDataHelper.getInstance().insertLevelMetadata(levels, xp, rewardCoins, rewardBucks);
			}
		} catch (Exception e) {
			GapiLog.e("loadMetadataForGamestateObjects(TapFishUtil)", e);
		}
	}

	/**
	 * Keeps the pending in-app transactions of the current database before a restore replaces it.
	 */
	public static void copyTransactionStatusTable() {
		try {
			savedTransactionStatus = TapFishDataHelper.getInstance().getPendingInAppSkusWithStatus();
		} catch (Exception e) {
			GapiLog.e("copyTransactionStatusTable(TapFishUtil)", e);
		}
	}

	/**
	 * Writes the kept pending in-app transactions into the restored database.
	 */
	public static void pasteTransactionStatusTable() {
		if (savedTransactionStatus == null) {
			return;
		}
		try {
			for (InAppTransactionStatus status : savedTransactionStatus) {
				TapFishDataHelper.getInstance().insertInAppTransactionStatus(status);
			}
		} catch (Exception e) {
			GapiLog.e("pasteTransactionStatusTable(TapFishUtil)", e);
		}
		savedTransactionStatus = null;
	}

	/**
	 * Copies sourceFolder/sourceName to destinationFolder/destinationName (relative paths start at
	 * the file-system root).
	 */
	public static void copyFile(String sourceFolder, String destinationFolder, String sourceName, String destinationName) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File source = new File(absolutePath(sourceFolder), sourceName);
			File destinationDir = new File(absolutePath(destinationFolder));
			if (!destinationDir.exists()) {
				destinationDir.mkdirs();
			}
			in = new FileInputStream(source);
			out = new FileOutputStream(new File(destinationDir, destinationName));
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			GapiLog.e("copyFile(TapFishUtil)", e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	private static String absolutePath(String path) {
		return path.startsWith("/") ? path : "/" + path;
	}

	// ---------------------------------------------------------------------------------------
	// Dialogs
	// ---------------------------------------------------------------------------------------

	public static void showDefaultErrorDialog(String message) {
		DialogManager.getInstance().show(message, "Error", "Ok", "", true, false, new DialogNotificationAdapter() {
			@Override
			public void onOk() {
				DialogManager.getInstance().hide();
			}
		});
	}

	/**
	 * The game was opened on another device: the player is told and the game closes.
	 */
	public static void showForceCloseGame() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().show("Your game has been opened on another device. This session will now close.",
						"Game Closed", "Ok", "", true, false, new DialogNotificationAdapter() {
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}

							@Override
							public void onDismiss() {
								closeGame();
							}
						});
			}
		});
	}

	/**
	 * The saved game is damaged: the game is restored from the server (TapFishAbout.startRestore).
	 */
	public static void showForceRestoreDialog() {
		DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("corrupt_game_state_message"),
				GapiConfig.getInstance().getMsgById("corrupt_game_state_title"), GapiConfig.getInstance().getMsgById("restore"), "",
				true, false, new DialogNotificationAdapter() {
					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
						TapFishAbout.getInstance().startRestore();
					}
				});
	}

	/**
	 * The game state fetched for a restore is damaged: the restore stops.
	 */
	public static void showUserGameStateCorruptDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LoadingWindow.getInstance().cancel();
				if (TapFishActivity.getActivity() != null) {
					TapFishActivity.getActivity().restoreGame = false;
				}
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("corrupt_game_state_message"),
						GapiConfig.getInstance().getMsgById("corrupt_game_state_title"), GapiConfig.getInstance().getMsgById("ok"), "",
						true, false, new DialogNotificationAdapter() {
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}
						});
			}
		});
	}

	public static void showNeighborGameStateCorruptDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("corrupt_game_state_message"),
						GapiConfig.getInstance().getMsgById("corrupt_game_state_title"), GapiConfig.getInstance().getMsgById("ok"), "", true, false, new DialogNotificationAdapter() {
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}
						});
			}
		});
	}

	private static void closeGame() {
		Context context = BaseActivity.getContext();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Opens the url in the browser; onReturn runs afterwards, whether the browser opened or not.
	 */
	public static void openUrlInBrowser(String url, Callable<Void> onReturn) {
		try {
			if (validateUrl(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				BaseActivity.getContext().startActivity(intent);
			}
		} catch (Exception e) {
			GapiLog.e("openUrlInBrowser(TapFishUtil)", e);
		}
		if (onReturn != null) {
			try {
				onReturn.call();
			} catch (Exception e) {
				GapiLog.e("openUrlInBrowser(TapFishUtil)", e);
			}
		}
	}

	/**
	 * Opens a mail to the feedback address (custom attribute "df_feedback_email") with the game
	 * and device details.
	 */
	public static void generateFeedbackEmail() {
		try {
			Context context = BaseActivity.getContext();
			String feedbackMailAddress = getCustomAttributeValueAsString("df_feedback_email");
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "feedback-DreamFish-android Build " + GapiConfig.getInstance().getBuildNumber());
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { feedbackMailAddress });
			String vStatus = "100";
			String networkType = "";
			try {
				vStatus = GapiConfig.getInstance().responseObject.getvStat();
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkType = connectivityManager.getActiveNetworkInfo().getTypeName();
			} catch (Exception e) {
				GapiLog.e("generateFeedbackEmail(TapFishUtil)", e);
			}
			String feedBackTxt = "\n\n\n";
			feedBackTxt += "******Do not change below********\n\n";
			feedBackTxt += "GAME VERSION : " + GapiConfig.getInstance().getGV();
			feedBackTxt += " build " + GapiConfig.getInstance().getBuildNumber();
			feedBackTxt += ", DEVICE : " + Build.MANUFACTURER + " " + Build.MODEL;
			feedBackTxt += ", OS : " + Build.VERSION.RELEASE;
			feedBackTxt += ", MEID : " + GapiConfig.getInstance().udid;
			feedBackTxt += ", PHONE TYPE : " + GapiConfig.getInstance().phoneType;
			feedBackTxt += ", GAME : " + "DF-AND";
			feedBackTxt += ", NETWORK: " + networkType;
			feedBackTxt += ", USER-LEVEL: " + UserManager.getInstance().level;
			feedBackTxt += ", VStat=" + vStatus;
			sendIntent.putExtra(Intent.EXTRA_TEXT, feedBackTxt);
			sendIntent.setType("message/rfc822");
			context.startActivity(sendIntent);
		} catch (Exception e) {
			GapiLog.e("generateFeedbackEmail(TapFishUtil)", e);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Device and network
	// ---------------------------------------------------------------------------------------

	public static boolean isConnectedToInternet() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) BaseActivity.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			GapiLog.e("isConnectedToInternet(TapFishUtil)", e);
			return false;
		}
	}

	/**
	 * Connected over wifi, or over a mobile network faster than 2G (GPRS, EDGE, CDMA, 1xRTT).
	 */
	public static boolean isInternetStrengthGood() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) BaseActivity.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return false;
			}
			if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
			int subtype = info.getSubtype();
			return subtype != TelephonyManager.NETWORK_TYPE_GPRS && subtype != TelephonyManager.NETWORK_TYPE_EDGE
					&& subtype != TelephonyManager.NETWORK_TYPE_CDMA && subtype != TelephonyManager.NETWORK_TYPE_1xRTT;
		} catch (Exception e) {
			GapiLog.e("isInternetStrengthGood(TapFishUtil)", e);
			return false;
		}
	}

	public static boolean isHttpsEnabled() {
		String baseUrl = GapiConfig.getInstance().getM_TapFish_Base_URL();
		return baseUrl != null && baseUrl.toLowerCase(Locale.US).startsWith("https");
	}

	/**
	 * True when the game was installed from the Amazon app store.
	 */
	public static boolean isAmazonBuild() {
		try {
			Context context = BaseActivity.getContext();
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			return installer != null && installer.startsWith("com.amazon");
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isIntentAvailable(String action) {
		PackageManager packageManager = BaseActivity.getContext().getPackageManager();
		Intent intent = new Intent(action);
		return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	public static boolean validateUrl(String url) {
		return url != null && URLUtil.isValidUrl(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
	}

	public static long getAvailableInternalStorageInMB() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
	}

	public static void callSystemGCAndFinalization() {
		System.gc();
		System.runFinalization();
	}

	/**
	 * True with the given chance in percent (0 never, 100 always).
	 */
	public static boolean isSuccessWithProbability(int probability) {
		return new Random().nextInt(100) < probability;
	}

	// ---------------------------------------------------------------------------------------
	// Server hits and logging
	// ---------------------------------------------------------------------------------------

	/**
	 * Posts the parameters to the url; with no delegate the reply is only logged.
	 */
	public static void simpleServerPostHit(String url, Hashtable<String, Object> params, WebFetcherInterface delegate) {
		if (delegate == null) {
			delegate = new WebFetcherInterface() {
				@Override
				public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
					GapiLog.i(TAG, "simpleServerPostHit: " + inputStreamToString(inputStream));
				}

				@Override
				public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
					GapiLog.i(TAG, "simpleServerPostHit error: " + errorDesc);
				}

				@Override
				public void onCancel(WebFetcher currWebFetcher) {
				}
			};
		}
		try {
			WebFetcher fetcher = WebFetcher.webFetcherPostRequestWithDelegate(delegate, url, 0, params);
			if (fetcher != null) {
				fetcher.startFetchingAsynchronously();
			}
		} catch (Exception e) {
			GapiLog.e("simpleServerPostHit(TapFishUtil)", e);
		}
	}

	/**
	 * Reports a player whose stored values do not match their hash to B/addmaliciousudid, like
	 * UserManager.checkUserHash.
	 */
	public static void prepareParamsAndPostMaliciousUserHit(UserDB user) {
		try {
			String rString = "HASH_SECRET_PLACEHOLDER";
			String udid = GapiConfig.getInstance().udid;
			String before_data = strVal(user.getChowkidar(), "");
			String calculated_data = strVal(user.getJsonString(""), "");
			String exception_trace = "";
			String signature = Util.generateSHA1Hash(rString + before_data + calculated_data + exception_trace + udid);
			Hashtable<String, Object> paramsTable = new Hashtable<String, Object>();
			paramsTable.put("udid", udid);
			paramsTable.put("before_data", before_data);
			paramsTable.put("calculated_data", calculated_data);
			paramsTable.put("exception_trace", exception_trace);
			paramsTable.put("signature", signature);
			simpleServerPostHit(GapiConfig.getInstance().getM_TapFish_Base_URL() + "/addmaliciousudid", paramsTable, null);
		} catch (Exception e) {
			GapiLog.e("prepareParamsAndPostMaliciousUserHit(TapFishUtil)", e);
		}
	}

	/**
	 * Logs currency received (fireType "1" bought, "2" level reward) to Dazzle.
	 */
	public static void logOffers(String fireType, String currency, String amount, String offerId, String priceTier) {
		try {
			HashMap<DazzleRequest.LogParameters, String> logParams = new HashMap<DazzleRequest.LogParameters, String>(10);
			logParams.put(DazzleRequest.LogParameters.fire_type, fireType);
			logParams.put(DazzleRequest.LogParameters.user_id, GapiConfig.getInstance().udid);
			logParams.put(DazzleRequest.LogParameters.user_level, String.valueOf(UserManager.getInstance().level));
			logParams.put(DazzleRequest.LogParameters.currency, currency);
			logParams.put(DazzleRequest.LogParameters.currency_name, currency);
			logParams.put(DazzleRequest.LogParameters.amount, amount);
			logParams.put(DazzleRequest.LogParameters.offer_id, offerId);
			logParams.put(DazzleRequest.LogParameters.i_tx_id, "");
			logParams.put(DazzleRequest.LogParameters.i_price_tier, priceTier);
			logParams.put(DazzleRequest.LogParameters.ts, String.valueOf(GameTimeUtil.getInstance().getCurrentTime()));
			DazzleRequest.getInstance().LogOffer(logParams);
		} catch (Exception e) {
			GapiLog.e("logOffers(TapFishUtil)", e);
		}
	}

	/**
	 * Logs a purchase of the item to Dazzle.
	 */
	public static void logTransaction(StoreVirtualItem item, String currencyName, String price) {
		try {
			HashMap<DazzleRequest.LogParameters, String> logParams = new HashMap<DazzleRequest.LogParameters, String>(16);
			logParams.put(DazzleRequest.LogParameters.user_id, GapiConfig.getInstance().udid);
			logParams.put(DazzleRequest.LogParameters.user_level, String.valueOf(UserManager.getInstance().level));
			logParams.put(DazzleRequest.LogParameters.item_id, String.valueOf(item.getVisible_id()));
			logParams.put(DazzleRequest.LogParameters.item_name, item.getName());
			logParams.put(DazzleRequest.LogParameters.category_id, String.valueOf(item.getCategorVisibleId()));
			logParams.put(DazzleRequest.LogParameters.category_name, item.getCategory() != null ? item.getCategory().getName() : "");
			logParams.put(DazzleRequest.LogParameters.store_id, String.valueOf(item.getStoreVisibleId()));
			logParams.put(DazzleRequest.LogParameters.store_name, item.getStoreName());
			logParams.put(DazzleRequest.LogParameters.currency, currencyName);
			logParams.put(DazzleRequest.LogParameters.currency_name, currencyName);
			logParams.put(DazzleRequest.LogParameters.price, price);
			logParams.put(DazzleRequest.LogParameters.price_bucket, strVal(item.getActiveBucket(), "default"));
			logParams.put(DazzleRequest.LogParameters.quantity, "1");
			logParams.put(DazzleRequest.LogParameters.ts, String.valueOf(GameTimeUtil.getInstance().getCurrentTime()));
			DazzleRequest.getInstance().LogTransaction(logParams);
		} catch (Exception e) {
			GapiLog.e("logTransaction(TapFishUtil)", e);
		}
	}

	/**
	 * Readable name of a breeding-event action, e.g. "Use Trap With Bucks".
	 */
	public static String getNameOfEventActionOfType(TapFishConstant.kEventActionType type) {
		String name = type.name().replaceFirst("^kEventActionType", "");
		return name.replaceAll("([a-z])([A-Z])", "$1 $2");
	}

	/**
	 * The reverse of a score encryption scheme {"digit":["letter","letter"],...}: each letter
	 * mapped to its digit. Empty when the scheme cannot be read.
	 */
	public static JSONObject generateDecryptTokens(String encryptScheme) {
		JSONObject decryptTokens = new JSONObject();
		try {
			JSONObject scheme = new JSONObject(encryptScheme);
			Iterator<?> digits = scheme.keys();
			while (digits.hasNext()) {
				String digit = (String) digits.next();
				org.json.JSONArray letters = scheme.getJSONArray(digit);
				for (int i = 0; i < letters.length(); i++) {
					decryptTokens.put(letters.getString(i), digit);
				}
			}
		} catch (Exception e) {
			GapiLog.e("generateDecryptTokens(TapFishUtil)", e);
			decryptTokens = new JSONObject();
		}
		return decryptTokens;
	}

	public static void setInAppV3TransactionId(int requestCode) {
		inAppV3TransactionId = requestCode;
	}

	public static String getInAppV3TransactionId() {
		return String.valueOf(inAppV3TransactionId);
	}

	// ---------------------------------------------------------------------------------------
	// Happiness
	// ---------------------------------------------------------------------------------------

	public static int getRoomTemprature() {
		if (TapFishBaseActivity.getActivity() != null) {
			return TapFishBaseActivity.getActivity().getRoomTemperature();
		}
		return 25;
	}

	/**
	 * The server's "ideal_temperature", 25 when it is not set.
	 */
	public static int getIdealTemperature() {
		return parseInt(getCustomAttributeValueAsString("ideal_temperature"), 25);
	}

	/**
	 * Days of the tracked visit window the player came.
	 */
	public static int getPresentCount() {
		int count = 0;
		List<DailyAttendenceByDate> attendance = DailyVisitsUtil.getInstance().getAttendaceList();
		if (attendance != null) {
			for (DailyAttendenceByDate day : attendance) {
				if (day.isPresent()) {
					count++;
				}
			}
		}
		return count;
	}

	// ---------------------------------------------------------------------------------------
	// Time
	// ---------------------------------------------------------------------------------------

	/**
	 * Milliseconds left as "HH:MM:SS" ("" for none left).
	 */
	public static String getTime(long milliSeconds) {
		if (milliSeconds <= 0) {
			return "";
		}
		return formatTimeIntoHHMMSSForBreed(milliSeconds / 1000);
	}

	/**
	 * Seconds left as "2d 3h 4m 5s" (leading zero units left out).
	 */
	public static String getRemainingTime(long secondsLeft) {
		long seconds = Math.max(0, secondsLeft);
		long days = seconds / 86400;
		long hours = (seconds % 86400) / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		StringBuilder builder = new StringBuilder();
		if (days > 0) {
			builder.append(days).append("d ");
		}
		if (days > 0 || hours > 0) {
			builder.append(hours).append("h ");
		}
		if (days > 0 || hours > 0 || minutes > 0) {
			builder.append(minutes).append("m ");
		}
		builder.append(secs).append("s");
		return builder.toString();
	}

	/**
	 * Milliseconds left as "2d 3h 4m" (a part minute counts as a whole one).
	 */
	public static String getRemainingTimeWithoutSeconds(long milliSeconds) {
		long minutesLeft = (Math.max(0, milliSeconds) + 59999) / 60000;
		long days = minutesLeft / 1440;
		long hours = (minutesLeft % 1440) / 60;
		long minutes = minutesLeft % 60;
		StringBuilder builder = new StringBuilder();
		if (days > 0) {
			builder.append(days).append("d ");
		}
		if (days > 0 || hours > 0) {
			builder.append(hours).append("h ");
		}
		builder.append(minutes).append("m");
		return builder.toString();
	}

	public static String getRemainingTimeWithoutSecondsforRestockTimer(long milliSeconds) {
		return getRemainingTimeWithoutSeconds(milliSeconds);
	}

	/**
	 * Seconds part (0 to 59) of the seconds left until restock.
	 */
	public static int getRemainingSecondsforRestockTimer(int secondsLeft) {
		return Math.max(0, secondsLeft) % 60;
	}

	/**
	 * Seconds as "HH:MM:SS".
	 */
	public static String formatTimeIntoHHMMSSForBreed(long seconds) {
		seconds = Math.max(0, seconds);
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	public static String formatTimeIntoHHMMSSForBreedSeconds(long seconds) {
		return formatTimeIntoHHMMSSForBreed(seconds);
	}

	/**
	 * Milliseconds as "MM-SS", or "HH-MM-SS" from an hour on.
	 */
	public static String getTimeInDashFromat(long milliSeconds) {
		long seconds = Math.max(0, milliSeconds / 1000);
		if (seconds >= 3600) {
			return String.format(Locale.US, "%02d-%02d-%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d-%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Milliseconds in the given pattern: "h", "m" and "s" stand for the two-digit hours, minutes
	 * and seconds, e.g. "m:s" gives "04:05". Without "h" the minutes hold the hours too.
	 */
	public static String getFormatedStringForTime(long milliSeconds, String format) {
		long seconds = Math.max(0, milliSeconds / 1000);
		long hours = seconds / 3600;
		long minutes = format.contains("h") ? (seconds % 3600) / 60 : seconds / 60;
		long secs = seconds % 60;
		StringBuilder builder = new StringBuilder();
		for (char c : format.toCharArray()) {
			if (c == 'h') {
				builder.append(String.format(Locale.US, "%02d", hours));
			} else if (c == 'm') {
				builder.append(String.format(Locale.US, "%02d", minutes));
			} else if (c == 's') {
				builder.append(String.format(Locale.US, "%02d", secs));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * A store time attribute as Unix seconds: a number is taken as seconds (milliseconds when it
	 * has more than 10 digits); text is read as "yyyy-MM-dd HH:mm:ss" in GMT. 0 when unreadable.
	 */
	public static long getTimeInSeconds(String time) {
		if (time == null || time.trim().length() == 0) {
			return 0;
		}
		String value = time.trim();
		try {
			long number = Long.parseLong(value);
			return value.length() > 10 ? number / 1000 : number;
		} catch (NumberFormatException e) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				return format.parse(value).getTime() / 1000;
			} catch (Exception ex) {
				GapiLog.e("getTimeInSeconds(TapFishUtil)", ex);
				return 0;
			}
		}
	}

	public static Date getRealDateFromUnixTime(long unixSeconds) {
		return new Date(unixSeconds * 1000L);
	}

	// ---------------------------------------------------------------------------------------
	// Scaling and bitmaps
	// ---------------------------------------------------------------------------------------

	/**
	 * x of the 800 x 480 design screen on this screen.
	 */
	public static float getScaledX(float x) {
		return x * GameUIManager.screenWidth / 800.0f;
	}

	/**
	 * y of the 800 x 480 design screen on this screen.
	 */
	public static float getScaledY(float y) {
		return y * GameUIManager.screenHeight / 480.0f;
	}

	/**
	 * Scales down only: on screens narrower than the 800 design width x shrinks, elsewhere it is
	 * kept.
	 */
	public static float getScaledXLowerResolutionDevices(float x) {
		return GameUIManager.screenWidth < 800.0f ? getScaledX(x) : x;
	}

	public static float getScaledYLowerResolutionDevices(float y) {
		return GameUIManager.screenHeight < 480.0f ? getScaledY(y) : y;
	}

	/**
	 * The bitmap scaled from the 800 x 480 design screen to this one.
	 */
	public static Bitmap scaledBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return bitmap;
		}
		int width = Math.max(1, (int) getScaledX(bitmap.getWidth()));
		int height = Math.max(1, (int) getScaledY(bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The bitmap mirrored left to right.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap convertBitmapToGrayscale(Bitmap bitmap) {
		Bitmap grayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(grayscale);
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return grayscale;
	}

	/**
	 * The cached bitmap of that name, loading and caching it on first use.
	 */
	public static Bitmap getLocalCashedbitmap(HashMap<String, Bitmap> cache, String name) {
		Bitmap bitmap = cache.get(name);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = TextureManager.getInstance().getBitmap(name);
			cache.put(name, bitmap);
		}
		return bitmap;
	}

	/**
	 * Saves the bitmap as a JPEG file in the folder; true when written.
	 */
	public static boolean saveBitmap(String folder, String fileName, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		try {
			File dir = new File(folder);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// the callers pass the file's whole path (FbCompetitionController.generateScreenshotFileName)
			FileOutputStream out = new FileOutputStream(new File(fileName).isAbsolute() ? new File(fileName) : new File(dir, fileName));
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return saved;
		} catch (Exception e) {
			GapiLog.e("saveBitmap(TapFishUtil)", e);
			return false;
		}
	}

	/**
	 * The trained fish's first trick image ("tricks/1").
	 */
	public static Bitmap getSpecialFishImage(StoreVirtualItem item) {
		return TextureManager.getInstance().getBitmap(item, "tricks/1");
	}

	/**
	 * The trick frames "tricks/1" to "tricks/n" of a trainable fish, n from "_no_of_trick_frames"
	 * (2 when unset).
	 */
	public static ArrayList<Bitmap> getSpecialFishBitmapFrames(StoreVirtualItem item) {
		ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
		int count = parseInt(item.getAttribute("_no_of_trick_frames"), 2);
		if (count <= 0) {
			count = 2;
		}
		for (int i = 1; i <= count; i++) {
			Bitmap frame = TextureManager.getInstance().getBitmap(item, "tricks/" + i);
			if (frame != null) {
				frames.add(frame);
			}
		}
		return frames;
	}

	/**
	 * Plays the named images as a frame animation in the view's background.
	 */
	public static AnimationDrawable startAnimationFromDrawableImages(View view, ArrayList<String> imageNames, int interval,
			boolean isOneShot) {
		final AnimationDrawable frameAnimation = new AnimationDrawable();
		for (String imageName : imageNames) {
			frameAnimation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(imageName)), interval);
		}
		frameAnimation.setOneShot(isOneShot);
		view.setBackgroundDrawable(frameAnimation);
		view.post(new Runnable() {
			public void run() {
				frameAnimation.start();
			}
		});
		return frameAnimation;
	}
}
