/*
 * Caches decoded Android bitmaps by string key behind weak references, decoding on a miss from a
 * drawable resource of that name or from a file, and builds mirrored and greyscale variants that
 * are cached under suffixed keys. Store items are keyed as "l_" (local) or "s_" followed by the
 * store, category and visible ids and the resource, joined by underscores, and the lookup, release
 * and existence helpers rebuild that same key. Releasing a bitmap removes its entry and puts it in
 * a pool, which a background thread recycles every 500 ms; both sides lock on the manager.
 * getInstance creates a single instance lazily, and its thread runs until removeInstance
 * interrupts it.
 */
package com.dalrinor.gapi.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class TextureManager2 {

	private static final String tag = "TextureManager";
	private static TextureManager2 textureManager = null;
	// keyed on file name
	private Hashtable<String /* filename */, WeakReference<Bitmap>> bitmapRegisterByName = new Hashtable<String, WeakReference<Bitmap>>();
	/**
	 * Background thread that recycles pooled bitmaps; the constructor starts it, so each new
	 * instance runs its own thread.
	 */
	private Remover2 poolCleaner = new Remover2();
	/**
	 * Bitmaps waiting to be recycled: unRegisterBitmap adds to it and Remover2 drains it, both
	 * while holding the manager's monitor.
	 */
	private ArrayList<Bitmap> recyleBitmapPool = new ArrayList<Bitmap>();

	private TextureManager2() {
		if (poolCleaner == null)
			poolCleaner = new Remover2();

		// Starting the thread here means the cleaner runs as soon as the first getInstance call
		// creates the manager.
		poolCleaner.start();
	}

	public static TextureManager2 getInstance() {
		// Lazy creation; after removeInstance the next call builds a fresh manager with an empty
		// cache and a new cleaner thread.
		if (textureManager == null) {
			textureManager = new TextureManager2();
		}
		return textureManager;
	}

	/**
	 * Drops the reference and stops the cleaner thread of the old instance.
	 */
	public static void removeInstance() {
		// The interrupt makes Remover2's sleep throw, which ends its loop; the cache map itself is
		// left as it is.
		if (textureManager != null)
			textureManager.poolCleaner.interrupt();
		textureManager = null;
	}

	public void registerBitmap(final Bitmap bitmap, String name) {
		// Null arguments are ignored; an existing entry under the same name is replaced, so the
		// last bitmap registered for a key wins.
		if (name == null || bitmap == null)
			return;

		// Only a weak reference is kept, so the cache never keeps a bitmap alive; once the bitmap
		// is collected the entry stays, but its get() returns null.
		WeakReference<Bitmap> wrb = new WeakReference<Bitmap>(bitmap);
		bitmapRegisterByName.put(name, wrb);

	}

	public void registerBitmaps(final ArrayList<Bitmap> bitmaps) {
		for (Bitmap bmp : bitmaps) {
			// The key is the bitmap's toString(), so these entries are usually removed by identity
			// through unRegisterBitmaps rather than looked up by name.
			registerBitmap(bmp, bmp.toString());
		}
	}

	public void unRegisterBitmaps(final ArrayList<Bitmap> bitmaps) {
		for (Bitmap bmp : bitmaps) {
			unRegisterBitmap(bmp);
		}
	}

	/**
	 * Synchronized on the manager, the same lock Remover2 holds while draining, so adding to the
	 * pool never interleaves with a drain.
	 */
	public synchronized void unRegisterBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		
		String keyToRemove = "";
		// Linear scan comparing referents by identity, because the map is keyed by name and the
		// caller only has the bitmap.
		for (String key : bitmapRegisterByName.keySet()) {
			Bitmap bmp = bitmapRegisterByName.get(key).get();
			if (bmp != bitmap) {
				continue;
			}
			keyToRemove = key;
			// an already recycled bitmap keeps the search going
			if (null == bitmap || bitmap.isRecycled()) {
				continue;
			}
			// A live bitmap goes to the pool, so Remover2 recycles it within about 500 ms, and the
			// search stops at this first matching key.
			if (recyleBitmapPool != null)
				recyleBitmapPool.add(bitmap);
			break;
		}

		// Only one key is removed per call; other names registered for the same bitmap keep their
		// entries.
		bitmapRegisterByName.remove(keyToRemove);
	}

	public void unRegisterAllBitmaps() {
		// Unlike unRegisterBitmap, this recycles bitmaps right away on the calling thread instead
		// of going through the pool.
		for (String key : bitmapRegisterByName.keySet()) {
			Bitmap bitmap = bitmapRegisterByName.get(key).get();
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		bitmapRegisterByName.clear();

	}

	/**
	 * Counts every entry, including those whose weak reference has already been cleared.
	 */
	public int getRegisteredBitmapCount() {
		return bitmapRegisterByName.size();
	}
	
	public Bitmap getRotateBitmap(final StoreItemModel virtualItem,
			final String resource) {
		Bitmap scaledBitmap = null;
		try {
			// The "_rotated" key is built from the item name, separate from the prefixed ids key
			// that the source bitmap is cached under.
			String key = virtualItem.getName() + "_" + resource + "_rotated";

			if (isCached(key)) {
				scaledBitmap = getBitmapByKey(key);
			} else {
				// When the source cannot be loaded this is null and getWidth throws; the catch
				// below logs it and the method returns null.
				Bitmap bitmap = getBitmap(virtualItem, resource);
				
				int w = bitmap.getWidth();
                int h = bitmap.getHeight();
				Matrix mtx = new Matrix();
				// Scale (-1, 1) mirrors horizontally, and createBitmap shifts the result back into
				// a w by h frame, so with w = 64, column 0 ends up in column 63.
				mtx.setScale(-1, 1);
                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
                registerBitmap(scaledBitmap, virtualItem.getName()
						+ "_" + resource + "_rotated");
                
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
		}

		return scaledBitmap;

	}
	
	public void onDestroy() {

	}

	public void releaseCachedResources(final StoreItemModel virtualItem,
			final int animMin, final int animMax) {
		try {

			// Each frame is looked up under its item-prefixed key, as cached by getBitmapFrames.
			for (int i = animMin; i <= animMax; i++) {
				String resource = virtualItem.getStoreVisibleId() + "_"
						+ virtualItem.getCategorVisibleId() + "_"
						+ virtualItem.getVisible_id() + "_" + i;
				// Same prefix rule as getBitmap(item, resource); for local frame 3 the key is
				// l_<store>_<category>_<visible>_3.
				resource = (virtualItem.isLocal() ? "l_" : "s_") + resource;

				if (resource != null
						&& bitmapRegisterByName.containsKey(resource)) {
					Bitmap bitmap = bitmapRegisterByName.get(resource).get();
					// If the weak reference has already been cleared, bitmap is null and
					// unRegisterBitmap returns at once, which leaves that entry in the map.
					unRegisterBitmap(bitmap);
				}

			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
		}
	}

	/**
	 * Returns the cached bitmap when its reference is live and not recycled; otherwise it decodes
	 * the bitmap and registers it again under the same name. Any exception is logged, and whatever
	 * was assigned so far, possibly null, is returned.
	 */
	public Bitmap getBitmap(String filename) {
		Log.i("TextureManage2", "///getting "+filename);
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();

			if (isCached(filename)) {
				bitmap = bitmapRegisterByName.get(filename).get();

			}

			if (bitmap == null || bitmap.isRecycled()) {
				// getIdentifier returns 0 when no drawable has that name, and that result chooses
				// between resource and file decoding below.
				int id = BaseActivity
						.getContext()
						.getResources()
						.getIdentifier(
								filename,
								"drawable",
								BaseActivity.getContext().getPackageName());

				// RGB_565 has no alpha channel and uses 2 bytes per pixel instead of 4; inScaled
				// false with zero densities decodes at the stored pixel size without density
				// scaling.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inScaled = false;
				opts.inTempStorage = new byte[32 * 1024];
				opts.inDensity = 0;
				opts.inTargetDensity = 0;

				// no drawable of that name: treat it as a file path
				if (id == 0) {
					bitmap = BitmapFactory.decodeFile(filename, opts);
				} else {
					bitmap = BitmapFactory.decodeResource(BaseActivity
							.getContext().getResources(), id, opts);
				}
				// A failed decode yields null, which registerBitmap ignores, so nothing is cached
				// and null is returned.
				registerBitmap(bitmap, filename);
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
		}
		return bitmap;
	}
	
	/**
	 * Caches a greyscale copy under filename + "_grey"; the source is loaded through
	 * getBitmap(filename), so it is also cached under its own name.
	 */
	public Bitmap getBitmapGreyOut(String filename) {

		Bitmap bitmap = null;
		String greyOutFileName = filename + "_grey";
		try {
			if (isCached(greyOutFileName)) {
				bitmap = bitmapRegisterByName.get(greyOutFileName).get();
			}
			if (bitmap == null || bitmap.isRecycled()) {
				Bitmap orignalBitmap = getBitmap(filename);
				if (orignalBitmap != null) {

					Bitmap.Config config = orignalBitmap.getConfig();
					// When the source reports no config, the copy falls back to ARGB_4444.
					if (config == null) {
						config = Bitmap.Config.ARGB_4444;
					}

					bitmap = Bitmap.createBitmap(orignalBitmap.getWidth(),
							orignalBitmap.getHeight(), config);

					// Uses getPixel and setPixel for each pixel, so the cost grows with width
					// times height.
					for (int x = 0; x < orignalBitmap.getWidth(); x++) {
						for (int y = 0; y < orignalBitmap.getHeight(); y++) {

							int pixelColor = orignalBitmap.getPixel(x, y);
							int pixelAlpha = Color.alpha(pixelColor);
							float pixelRed = Color.red(pixelColor) * 0.30f;
							float pixelGreen = Color.green(pixelColor) * 0.59f;
							float pixelBlue = Color.blue(pixelColor) * .11f;
							// The weights 0.30, 0.59 and 0.11 sum to 1, so grey stays within 0 to
							// 255; RGB (200, 100, 50) gives 60 + 59 + 5.5 = 124.5, truncated to
							// 124, and alpha is copied unchanged.
							int pixelBW = (int) (pixelRed + pixelGreen + pixelBlue);

							int newPixel = Color.argb(pixelAlpha, pixelBW,
									pixelBW, pixelBW);

							bitmap.setPixel(x, y, newPixel);

						}
					}

				}
				// If the source was missing, bitmap is still null here and registerBitmap ignores
				// it, so null is returned.
				registerBitmap(bitmap, greyOutFileName);
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
		}
		return bitmap;
	}

	public ArrayList<Bitmap> getBitmapFrames(final String resource) {
		ArrayList<Bitmap> bitmapFrames = new ArrayList<Bitmap>(3);
		try {
			int min = 1;

			while (true) {
				/**
				 * Format filename - <resource><number>. Example -
				 * walkRightAnim01, walkRightAnim02...
				 * 
				 */
				String filename = resource
						+ ((min < 10) ? ("0" + min) : (min + ""));

				// Names run resource01 to resource09, then resource10, resource11; the first name
				// that fails to load ends the sequence, so a gap hides all later frames.
				Bitmap bitmap = getBitmap(filename);
				if (bitmap == null) {
					// A missing first frame returns null rather than an empty list.
					if (bitmapFrames.size() == 0)
						return null;
					break;
				}

				bitmapFrames.add(bitmap);
				min++;
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
			// Frames loaded before an exception are still returned; the result is null only when
			// none were loaded.
			if (bitmapFrames.size() == 0) {
				bitmapFrames = null;
			}
		}
		return bitmapFrames;
	}

	/**
	 * This delegates to the caching getBitmap, so the result is registered like any other.
	 */
	public Bitmap getNonCachedBitmap(final StoreItemModel virtualItem,
			final String resource) {
		return getBitmap(virtualItem, resource);
	}

	public Bitmap getNonCachedBitmap(String filename) {
		return getBitmap(filename);
	}

	/**
	 * Local items are read from a drawable named by the full key, and other items from
	 * <path>/<resource>.png, while the cache key uses the ids in both cases.
	 */
	public Bitmap getBitmap(final StoreItemModel virtualItem,
			final String resource) {
		
		Bitmap bitmap = null;
		try {
			String filename = virtualItem.getStoreVisibleId() + "_"
					+ virtualItem.getCategorVisibleId() + "_"
					+ virtualItem.getVisible_id() + "_" + resource;
			if (virtualItem.isLocal())
				filename = "l_" + filename;
			else
				filename = "s_" + filename;

			if (isCached(filename)) {
				bitmap = bitmapRegisterByName.get(filename).get();
			}

			if (bitmap == null || bitmap.isRecycled()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inScaled = false;

				opts.inPreferredConfig = Bitmap.Config.RGB_565;

				opts.inTempStorage = new byte[32 * 1024];

				if (virtualItem.isLocal()) {
					int id = BaseActivity
							.getContext()
							.getResources()
							.getIdentifier(
									filename,
									"drawable",
									BaseActivity.getContext()
											.getPackageName());
					// An unknown local drawable returns null before anything is registered.
					if (id == 0)
						return null;

					bitmap = BitmapFactory.decodeResource(BaseActivity
							.getContext().getResources(), id, opts);
				} else {
					bitmap = BitmapFactory
							.decodeFile(
									virtualItem.getPath() + "/" + resource
											+ ".png", opts);
				}

				registerBitmap(bitmap, filename);
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
		}

		return bitmap;
	}
	
	public Bitmap getBitmapGreyOut(final StoreItemModel virtualItem,
			final String resource) {
		Bitmap bitmap = null;
		try {
			String filename = virtualItem.getStoreVisibleId() + "_"
					+ virtualItem.getCategorVisibleId() + "_"
					+ virtualItem.getVisible_id() + "_" + resource;

			if (virtualItem.isLocal())
				filename = ("l_" + filename);
			else
				filename = ("s_" + filename);

			String greyOutFileName = filename + "_grey";
			if (isCached(greyOutFileName)) {
				bitmap = bitmapRegisterByName.get(greyOutFileName).get();
			}

			if (bitmap == null || bitmap.isRecycled()) {
				Bitmap orignalBitmap = getBitmap(virtualItem, resource);
				if (orignalBitmap != null) {

					Bitmap.Config config = orignalBitmap.getConfig();
					if (config == null) {
						config = Bitmap.Config.ARGB_4444;
					}

					bitmap = Bitmap.createBitmap(orignalBitmap.getWidth(),
							orignalBitmap.getHeight(), config);

					for (int x = 0; x < orignalBitmap.getWidth(); x++) {
						for (int y = 0; y < orignalBitmap.getHeight(); y++) {

							int pixelColor = orignalBitmap.getPixel(x, y);
							int pixelAlpha = Color.alpha(pixelColor);
							float pixelRed = Color.red(pixelColor) * 0.30f;
							float pixelGreen = Color.green(pixelColor) * 0.59f;
							float pixelBlue = Color.blue(pixelColor) * .11f;
							int pixelBW = (int) (pixelRed + pixelGreen + pixelBlue);

							int newPixel = Color.argb(pixelAlpha, pixelBW,
									pixelBW, pixelBW);

							bitmap.setPixel(x, y, newPixel);

						}
					}

				}
				registerBitmap(bitmap, greyOutFileName);
			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
		}
		return bitmap;
	}

	/**
	 * Walks animMin to animMax inclusive and skips frames that fail to load; range 1..3 with frame
	 * 2 missing yields two bitmaps. An empty result, including when animMin > animMax, becomes
	 * null.
	 */
	public ArrayList<Bitmap> getBitmapFrames(StoreItemModel virtualItem,
			final int animMin, final int animMax) {
		ArrayList<Bitmap> bitmapFrames = new ArrayList<Bitmap>(3);
		try {

			for (int i = animMin; i <= animMax; i++) {

				String resource = i + "";
				String filename = virtualItem.getStoreVisibleId() + "_"
						+ virtualItem.getCategorVisibleId() + "_"
						+ virtualItem.getVisible_id() + "_" + resource;
				if (virtualItem.isLocal())
					filename = "l_" + filename;
				else
					filename = "s_" + filename;

				Bitmap bitmap = null;
				// Unlike getBitmap, a cache hit here is used without checking isRecycled.
				if (isCached(filename)) {
					bitmap = bitmapRegisterByName.get(filename).get();
				} else {
					bitmap = getBitmap(virtualItem, resource);
				}

				if (bitmap != null) {
					bitmapFrames.add(bitmap);
				}

			}
		} catch (Exception e) {
			GapiLog.e(tag, e);
		}

		if (bitmapFrames.size() == 0) {
			bitmapFrames = null;

		}
		return bitmapFrames;
	}

	/**
	 * True only when every key from animMin to animMax has a live cache entry; it checks the
	 * cache, not resources or files, and an empty range gives false.
	 */
	public boolean bitmapFramesExist(StoreItemModel virtualItem,
			final int animMin, final int animMax) {
		boolean exist = false;
		for (int i = animMin; i <= animMax; i++) {
			String resource = i + "";
			String filename = virtualItem.getStoreVisibleId() + "_"
					+ virtualItem.getCategorVisibleId() + "_"
					+ virtualItem.getVisible_id() + "_" + resource;
			if (virtualItem.isLocal())
				filename = "l_" + filename;
			else
				filename = "s_" + filename;

			if (isCached(filename)) {
				exist = true;
			} else {
				exist = false;
				break;
			}

		}
		return exist;
	}

	/**
	 * Builds the same prefixed key as getBitmap(item, resource) and requires a live referent, so
	 * an entry whose bitmap was collected reports false.
	 */
	public boolean isCached(StoreItemModel virtualItem, final String resource) {
		boolean result = false;
		String filename = "";
		if (virtualItem != null) {
			filename = virtualItem.getStoreVisibleId() + "_"
					+ virtualItem.getCategorVisibleId() + "_"
					+ virtualItem.getVisible_id() + "_" + resource;
			if (virtualItem.isLocal())
				filename = "l_" + filename;
			else
				filename = "s_" + filename;
		}

		if (filename != null && bitmapRegisterByName.containsKey(filename)) {
			WeakReference<Bitmap> b = bitmapRegisterByName.get(filename);
			if (b.get() != null) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Only the weak referent is checked, so a recycled bitmap still counts as cached; getBitmap
	 * checks isRecycled again itself.
	 */
	public boolean isCached(final String filename) {
		boolean result = false;
		if (filename != null && bitmapRegisterByName.containsKey(filename)) {
			WeakReference<Bitmap> b = bitmapRegisterByName.get(filename);
			if (b.get() != null) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Checks that every resource exists as a drawable (local items) or as a
	 * png file under the item path (store items).
	 */
	public boolean isAllBitmapsExists(final StoreItemModel virtualItem,
			final String... items) {
		try {

			// Returns at the first missing resource; with no items the loop is skipped and the
			// result is true.
			for (String item : items) {
				String resource = item;
				if (virtualItem.isLocal()) {
					// Each id is cast to int before it is joined into the drawable name.
					String filename = "l_"
							+ (int) virtualItem.getStoreVisibleId()
							+ "_"
							+ (int) virtualItem.getCategorVisibleId()
							+ "_"
							+ (int) virtualItem.getVisible_id()
							+ "_"
							+ resource;
					
					int id = BaseActivity
							.getContext()
							.getResources()
							.getIdentifier(
									filename,
									"drawable",
									BaseActivity.getContext()
											.getPackageName());
				
					if (id == 0)
						return false;
				} else {
					File file = new File(virtualItem.getPath() + "/" + resource
							+ ".png");
					if (!file.exists())
						return false;
				}
			}
			return true;
		} catch (Exception e) {
			// An exception, such as one thrown from the item, is logged and reported as false.
			GapiLog.e(tag, e);
		}
		return false;
	}

	/**
	 * Builds the shared prefix once and unregisters each listed resource, so Remover2 recycles
	 * their pooled bitmaps shortly after.
	 */
	public void releaseCachedResources(StoreItemModel virtualItem,
			final String... items) {

		String filename = virtualItem.getStoreVisibleId() + "_"
				+ virtualItem.getCategorVisibleId() + "_"
				+ virtualItem.getVisible_id();
		if (virtualItem.isLocal())
			filename = "l_" + filename;
		else
			filename = "s_" + filename;

		for (String item : items) {
			String resource = item;

			String bitmapName = filename + "_" + resource;
			if (bitmapName != null && bitmapRegisterByName.containsKey(bitmapName)) {
				Bitmap bitmap = bitmapRegisterByName.get(bitmapName).get();
				unRegisterBitmap(bitmap);
			}

		}
	}

	/**
	 * Releases by raw key, which suits bitmaps cached through getBitmap(filename) or
	 * cacheBitmapWithKey.
	 */
	public void releaseCachedResource(final String item) {

		String resource = item;
		if (resource != null && bitmapRegisterByName.containsKey(resource)) {
			Bitmap bitmap = bitmapRegisterByName.get(resource).get();
			unRegisterBitmap(bitmap);
		}
	}


	/**
	 * Same count as getRegisteredBitmapCount, cleared entries included.
	 */
	public int getTotalActiveBitmaps() {
		return bitmapRegisterByName.size();

	}
	
	/**
	 * Lists only keys whose referent is still reachable, each preceded by a newline, so a
	 * non-empty result begins with one.
	 */
	public String getActiveBitmapNames(){
		String names="";
		for (String str: bitmapRegisterByName.keySet()){
			if(bitmapRegisterByName.get(str).get()!=null){
				names += "\n" + str;
			}
		}
		return names;
	}

	/**
	 * Returns null when there is no entry or its referent has been collected.
	 */
	public Bitmap getBitmapByKey(String key) {
		return bitmapRegisterByName.get(key) != null ? bitmapRegisterByName
				.get(key).get() : null;
	}

	public void cacheBitmapWithKey(String key, Bitmap bitmap) {
		registerBitmap(bitmap, key);
	}

	/**
	 * True while unRegisterBitmap has queued bitmaps that Remover2 has not yet drained.
	 */
	public boolean isRecyclePoolAvailable() {
		return recyleBitmapPool != null && recyleBitmapPool.size() > 0 ? true
				: false;
	}

	/**
	 * Started once from the constructor and stopped by removeInstance: every 500 ms it recycles whatever
	 * unRegisterBitmap put in the pool, then empties the pool.
	 */
	private class Remover2 extends Thread {
		@Override
		public void run() {
			while (true) {
				// Holding the manager monitor keeps unRegisterBitmap, which is synchronized on the
				// same object, from adding while the pool is walked and cleared.
				synchronized (TextureManager2.this) {
					int length = recyleBitmapPool.size();
					if (length > 0) {
						// The pool is drained under the manager lock; it
						// holds these bmps only to recycle them.
						for (int i = 0; i < length; i++) {
							if (recyleBitmapPool.get(i) != null) {
								Bitmap bitmap = recyleBitmapPool.get(i);

								if (null != bitmap && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
							}
						}
						recyleBitmapPool.clear();
					}
				}

				try {
					// The sleep is outside the lock, so unRegisterBitmap can run between drains;
					// an interrupt while sleeping, or one already pending, makes sleep throw and
					// ends the thread.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					GapiLog.e(tag, e);
					return;
				}

			}
		}
	}

}
