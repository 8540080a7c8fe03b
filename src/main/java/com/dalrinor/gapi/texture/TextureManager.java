package com.dalrinor.gapi.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import com.dalrinor.gapi.GapiDownloadManager.ResourceDownloadUtil;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

// This class manages all the bitmaps in application. It makes sure that
// only registered bitmaps are in memory thus reducing memory usage and resource
// re-loading (if already in memory)

/**
 * Manages all bitmaps in the application
 * 
 * 
 */
public class TextureManager {

    private static final String tag = "TextureManager";

    private static TextureManager textureManager = null;

    /**
     * Holds only weak references, so registering never keeps a bitmap alive. An entry can outlive
     * its bitmap, which is why every lookup checks the reference for null and also checks
     * isRecycled().
     */
    private Hashtable<String, WeakReference<Bitmap>> bitmapRegisterByName = new Hashtable<String, WeakReference<Bitmap>>();

    private Remover poolCleaner = new Remover();

    /**
     * This object holds bitmaps which need to be recycled so it can be performed in background thread
     */
    private ArrayList<Bitmap> recyleBitmapPool = new ArrayList<Bitmap>();

    private TextureManager() {
        poolCleaner.start();
    }

    /**
     * Created on first call. The constructor also starts the Remover thread.
     */
    public static TextureManager getInstance() {
        if (textureManager == null) {
            textureManager = new TextureManager();
        }
        return textureManager;
    }

    /**
     * Only clears the static reference. The Remover thread keeps running and bitmaps are not
     * unregistered. The next getInstance builds a new manager, which starts its own thread.
     */
    public static void removeInstance() {
        textureManager = null;
    }

    /**
     * A null key or null bitmap is ignored, so a failed decode never creates an entry. Reusing a
     * key replaces the old entry without recycling the old bitmap.
     */
    public synchronized void registerBitmap(Bitmap bitmap, String keyName) {

        if (keyName != null && bitmap != null) {
            WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(bitmap);
            bitmapRegisterByName.put(keyName, weakBitmap);
        }
    }

    /**
     * Method for quickly registering multiple bitmas
     * 
     * @param bitmaps
     */
    public void registerBitmaps(ArrayList<Bitmap> bitmaps) {
        for (Bitmap bmp : bitmaps) {
            // Keyed by the bitmap's own toString(). These entries can be found again only by that
            // same string, or by identity through unRegisterBitmap.
            registerBitmap(bmp, bmp.toString());
        }
    }

    /**
     * This method unregister bitmaps registered to texteurmanager and recycle them, use this for disposing single bitmaps it will also dispose frames (group of bitmaps)
     * 
     * @param bitmaps
     */
    public void unRegisterBitmaps(ArrayList<Bitmap> bitmaps) {
        for (Bitmap bmp : bitmaps) {
            unRegisterBitmap(bmp);
        }
    }

    /**
     * This method unregister bitmap registered to texteurmanager and recycle them
     * 
     * @param bitmap
     */
    public synchronized void unRegisterBitmap(Bitmap bitmap) {
        String keyName = "";

        if (bitmap != null) {
            Iterator<String> keys = bitmapRegisterByName.keySet().iterator();
            while (keys.hasNext()) {

                String key = keys.next();
                // The weak reference may already be cleared. It then yields null, which never
                // equals a non-null argument.
                Bitmap bmp = bitmapRegisterByName.get(key).get();
                if (bmp == bitmap) {
                    keyName = key;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        if (recyleBitmapPool != null)
                            recyleBitmapPool.add(bitmap);
                        break;
                    }
                }
            }

            bitmapRegisterByName.remove(keyName);
        }
    }

    /**
     * This method will unregister all bitmaps register to TextureManager should be very careful while using this method and should only use it if you xare completely sure that you wont be using it
     * after this it will recycle all bitmaps in memory
     */
    public synchronized void unRegisterAllBitmaps() {

        for (String key : bitmapRegisterByName.keySet()) {
            Bitmap bitmap = bitmapRegisterByName.get(key).get();

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapRegisterByName.clear();
    }

    /**
     * returns number of active registered bitmaps in text manager
     * 
     * @return
     */
    public int getRegisteredBitmapCount() {
        return bitmapRegisterByName.size();
    }

    /**
     * For getting a horizontally mirrored bitmap of a bitmap location
     * storeItemModel = model of store item (animations/)
     * 
     * @param storeItemModel
     * @param bitmapName
     * @return
     */
    public Bitmap getRotateBitmap(StoreItemModel storeItemModel, String bitmapName) {
        Bitmap rotatedBitmap = null;

        try {

            String keyName = storeItemModel.getName() + "_" + bitmapName + "_rotated";

            if (isCached(keyName)) {
                rotatedBitmap = getBitmapByKey(keyName);
            } else {
                // The source is loaded without caching, and only the mirrored copy is registered.
                // If the source is missing, getWidth throws, the exception is logged, and null is
                // returned.
                Bitmap bitmap = getBitmap(storeItemModel, bitmapName, false);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                Matrix mtx = new Matrix();
                // A scale of (-1, 1) mirrors left to right. Despite the method name, the image is
                // not rotated.
                mtx.setScale(-1, 1);

                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

                registerBitmap(rotatedBitmap, storeItemModel.getName() + "_" + bitmapName + "_rotated");
            }

        } catch (Exception e) {
            GapiLog.e(tag, e);
        }

        return rotatedBitmap;
    }

    public void onDestroy() {

    }

    /**
     * Method for releasing resource from memory. use this with caution
     * 
     * @param storeItemModel
     * @param startIndex
     * @param endIndex
     */
    public void releaseCachedResources(StoreItemModel storeItemModel, int startIndex, int endIndex) {
        try {
            for (int i = startIndex; i <= endIndex; i++) {
                // Same key as getBitmapFrames(storeItemModel, startIndex, endIndex) caches each frame under.
                String keyName = storeItemModel.getStoreVisibleId() + "_" + storeItemModel.getCategorVisibleId() + "_" + storeItemModel.getVisible_id() + "_" + i;
                keyName = (storeItemModel.isLocal() ? "l_" : "s_") + keyName;
                if (keyName != null && bitmapRegisterByName.containsKey(keyName)) {
                    Bitmap bitmap = bitmapRegisterByName.get(keyName).get();
                    unRegisterBitmap(bitmap);
                }

            }
        } catch (Exception e) {
            GapiLog.e(tag, e);
        }
    }

    /*
     * Methods for loading from static resource
     */

    /**
     * Method for loading resources from drawable or file path
     * example : getBitmap("thumbnail") is checked from drawable first and then as a file path
     * 
     * @param filename
     * @return
     */
    public Bitmap getBitmap(String filename) {
        return getBitmap(filename, true);
    }

    /**
     * Method for loading resources from drawable or file path
     * example : getBitmap("thumbnail") is checked from drawable first and then as a file path
     * 
     * @param filename
     * @param cacheBitmap
     *            set this false for non cached bitmap
     * @return
     */
    public Bitmap getBitmap(String filename, boolean cacheBitmap) {

        Bitmap resourceImage = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();

            if (isCached(filename)) {
                resourceImage = bitmapRegisterByName.get(filename).get();
            }
            // Also reloads when the cached bitmap was recycled, because a recycled bitmap cannot
            // be drawn.
            if (resourceImage == null || resourceImage.isRecycled()) {

                int id = BaseActivity.getContext().getResources()
                        .getIdentifier(filename, "drawable", BaseActivity.getContext().getPackageName());

                // RGB_565 stores no alpha channel. inScaled false together with zero densities
                // decodes the image at its stored pixel size, without density scaling.
                options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
                options.inScaled = false;
                options.inTempStorage = new byte[32 * 1024];
                options.inDensity = 0;
                options.inTargetDensity = 0;

                // No drawable with this name was found, so the same string is tried as a file
                // path. decodeFile returns null for a missing file, and registerBitmap then skips
                // it.
                if (id == 0) {
                    resourceImage = BitmapFactory.decodeFile(filename, options);
                } else {
                    resourceImage = BitmapFactory.decodeResource(BaseActivity.getContext().getResources(), id, options);
                }

                // Caching bitmaps and giving ability to opt out of caching so that bitmaps which
                // should be loaded which are not required for long time can be loaded
                // example splash screen bitmap
                if (cacheBitmap) {
                    registerBitmap(resourceImage, filename);
                }
            }

        } catch (Exception e) {
            GapiLog.e(tag, e);
        }
        return resourceImage;
    }

    /**
     * Method for loading the thumbnail of a store item
     * local items use their "store" drawable, downloaded items use thumb.png from their thumbnail path
     * 
     * @return
     */
    public Bitmap getThumbnail(StoreItemModel storeItemModel) {
        Bitmap resourceImage = null;
        try {

            String filename = storeItemModel.getStoreVisibleId() + "_" + storeItemModel.getCategorVisibleId() + "_"
                    + storeItemModel.getVisible_id();

            // Thumbnail keys end in "_store" or "_thumb". Local items load through
            // getBitmap(model, "store"), which also caches under its own "l_" key, so the same
            // bitmap ends up under two keys.
            if (storeItemModel.isLocal()) {
                filename = filename + "_store";
            } else {
                filename = filename + "_thumb";
            }

            if (isCached(filename)) {
                resourceImage = bitmapRegisterByName.get(filename).get();
            }
            if (resourceImage == null || resourceImage.isRecycled()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
                options.inTempStorage = new byte[32 * 1024];

                if (storeItemModel.isLocal()) {
                    resourceImage = getBitmap(storeItemModel, "store");
                } else {
                    // Downloaded thumbnails are decoded uncached and registered only under the
                    // thumbnail key below.
                    resourceImage = getBitmap(storeItemModel.getThumbnailPath() + "/thumb.png", false);
                }

                registerBitmap(resourceImage, filename);
            }

        } catch (Exception e) {
            GapiLog.e(tag, e);
        }

        return resourceImage;
    }

    /**
     * Method for loading greying object from drawable or file path
     * example : getBitmapGreyOut("sticker") will look up drawable directory first and then the file path
     * 
     * @param filename
     * @return
     */
    public Bitmap getBitmapGreyOut(String filename) {
        String keyName = filename + "_grey";
        Bitmap resourceImage = null;
        try {
            if (isCached(keyName)) {
                resourceImage = bitmapRegisterByName.get(keyName).get();
            }
            if (resourceImage == null || resourceImage.isRecycled()) {
                Bitmap orignalBitmap = getBitmap(filename, false);

                if (orignalBitmap != null) {
                    // The copy uses the source's config. Sources decoded here are RGB_565, so the
                    // grey copy also has no alpha. ARGB_4444 is used only when the config is
                    // unknown.
                    Bitmap.Config config = orignalBitmap.getConfig();
                    if (config == null) {
                        config = Bitmap.Config.ARGB_4444;
                    }

                    resourceImage = Bitmap.createBitmap(orignalBitmap.getWidth(), orignalBitmap.getHeight(), config);

                    // Reads and writes one pixel at a time, so the cost is width × height calls.
                    // The result is cached under the "_grey" key to avoid repeating the work.
                    for (int x = 0; x < orignalBitmap.getWidth(); x++) {
                        for (int y = 0; y < orignalBitmap.getHeight(); y++) {
                            int color = orignalBitmap.getPixel(x, y);
                            int alpha = Color.alpha(color);
                            // Weighted luminance: the weights sum to 1.0, so grey stays within
                            // 0..255. Example: (200, 100, 50) gives 60 + 59 + 5.5 = 124.5,
                            // truncated to 124. Alpha is copied unchanged.
                            float r = 0.3f * Color.red(color);
                            float g = 0.59f * Color.green(color);
                            float b = 0.11f * Color.blue(color);
                            int grey = (int) (r + g + b);
                            int newcolor = Color.argb(alpha, grey, grey, grey);
                            resourceImage.setPixel(x, y, newcolor);

                        }
                    }
                }
                // When the source is missing, resourceImage is null and this call does nothing.
                registerBitmap(resourceImage, keyName);
            }
        } catch (Exception e) {
            GapiLog.e(tag, e);
        }

        return resourceImage;
    }

    /**
     * Methods for loading frames from local and downloaded files/use this for frames formatted like "example01.png"
     * 
     * @param storeItemModel
     * @param filename
     * @return
     */
    public ArrayList<Bitmap> getBitmapFrames(StoreItemModel storeItemModel, String filename) {
        ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
        try {
            int frameNumber = 1;
            while (true) {

                // Frame numbers start at 1 and are padded to two digits below 10. "spin" gives
                // spin01 … spin09, then spin10. The first missing number ends the sequence, so a
                // gap hides every later frame.
                String bitmapName = filename + (frameNumber < 10 ? "0" + frameNumber : frameNumber);

                Bitmap bitmap = null;
                bitmap = getBitmap(storeItemModel, bitmapName);
                if (bitmap == null) {
                    break;
                } else {
                    bitmapList.add(bitmap);
                }
                frameNumber++;
            }

        } catch (Exception e) {
            GapiLog.e(tag, e);
        }
        // Callers get null, never an empty list, when not even frame 01 exists.
        if (bitmapList.size() == 0) {
            bitmapList = null;
        }

        return bitmapList;
    }

    /**
     * Methods for loading frames from drawable or file path/use this for frames formatted like "example01.png"
     * example : (getBitmapFrames("example") will look in drawable folder and then the file path
     * 
     * @param filename
     * @return
     */
    public ArrayList<Bitmap> getBitmapFrames(String filename) {
        ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>(3);
        try {
            int frameNumber = 1;
            while (true) {

                String bitmapName = filename + (frameNumber < 10 ? "0" + frameNumber : frameNumber);

                Bitmap bitmap = null;
                bitmap = getBitmap(bitmapName);
                if (bitmap == null) {
                    break;
                } else {
                    bitmapList.add(bitmap);
                }
                frameNumber++;
            }
        } catch (Exception e) {
            GapiLog.e(tag, e);
        }
        if (bitmapList.size() == 0) {
            bitmapList = null;
        }
        return bitmapList;
    }

    /*
     * Methods for loading from dynamic resources
     */

    /**
     * Method for loading a specific bitmap from not registered (not cached) resource
     * 
     * @param storeItemModel
     * @param filename
     * @return
     */
    public Bitmap getNonCachedBitmap(StoreItemModel storeItemModel, String filename) {
        return getBitmap(storeItemModel, filename, false);
    }

    /**
     * same as above for non caching nature and for resource which can be only loaded to memory
     * 
     * @param filename
     * @return
     */
    public Bitmap getNonCachedBitmap(String filename) {
        return getBitmap(filename, false);
    }

    /**
     * Method for loading specific bitmap from dynamic resource or resource available from storeItemModel (cast any vector into storeitemmodel) Use this for dynamic or downloaded resources
     * use filename without the '.png' extension, it is added for downloaded files; storeitemModel contains the path to fileloc
     * example getBitmap : (animation, "spin01") or (animation, "default")
     * 
     * @param storeItemModel
     * @param filename
     * @return
     */
    public Bitmap getBitmap(StoreItemModel storeItemModel, String filename) {
        return getBitmap(storeItemModel, filename, true);
    }

    /**
     * Method for loading specific bitmap from dynamic resource or resource available from storeItemModel (cast any vector into storeitemmodel) Use this for dynamic or downloaded resources use filename without the '.png' extension,
     * it is added for downloaded files; storeitemModel contains the path to fileloc example getBitmap : (animation, "spin01")
     * 
     * @param storeItemModel
     * @param filename
     * @return
     */
    public Bitmap getBitmap(StoreItemModel storeItemModel, String filename, boolean cacheBitmap) {
        Bitmap resourceImage = null;
        try {

            // Key format: "l_" for local or "s_" for downloaded, then store, category and item ids
            // and the file name, joined by "_". For local items, this full key is also the
            // drawable name.
            String keyName = storeItemModel.getStoreVisibleId() + "_" + storeItemModel.getCategorVisibleId() + "_" + storeItemModel.getVisible_id() + "_" + filename;

            if (storeItemModel.isLocal()) {
                keyName = "l_" + keyName;
            } else {
                keyName = "s_" + keyName;
            }

            if (isCached(keyName)) {

                resourceImage = bitmapRegisterByName.get(keyName).get();
            }
            if (resourceImage == null || resourceImage.isRecycled()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
                options.inTempStorage = new byte[32 * 1024];

                // Local items load from drawable, downloaded items from their path
                if (storeItemModel.isLocal()) {
                    int id = BaseActivity.getContext().getResources().getIdentifier(keyName, "drawable", BaseActivity.getContext().getPackageName());
                    if (id == 0) {
                        // Returns at once when a local drawable is missing, so nothing is decoded
                        // or cached.
                        return null;
                    }
                    resourceImage = BitmapFactory.decodeResource(BaseActivity.getContext().getResources(), id, options);
                } else {
                    // Downloaded files are read from the item path as <filename>.png.
                    resourceImage = BitmapFactory.decodeFile(storeItemModel.getPath() + "/" + filename + ".png", options);
                }

                // Caching bitmaps and giving ability to opt out of caching so that bitmaps which
                // should be loaded which are not required for long time can be loaded
                // example splash screen bitmap
                if (cacheBitmap) {
                    registerBitmap(resourceImage, keyName);
                }
            }

        } catch (Exception e) {
            GapiLog.e(tag, e);
        }

        return resourceImage;
    }

    /**
     * Method for loading greying object of a store item resource
     * example : getBitmapGreyOut(animation, "example") loads the bitmap of the model and greys it out
     * 
     * @param storeItemModel
     * @param filename
     * @return
     */
    public Bitmap getBitmapGreyOut(StoreItemModel storeItemModel, String filename) {
        String keyName = "";
        Bitmap resourceImage = null;
        try {

            keyName = storeItemModel.getStoreVisibleId() + "_" + storeItemModel.getCategorVisibleId() + "_" + storeItemModel.getVisible_id() + "_" + filename;
            if (storeItemModel.isLocal()) {
                keyName = "l_" + keyName;
            } else {
                keyName = "s_" + keyName;
            }
            // The "_grey" suffix keeps the grey copy apart from the normal bitmap cached under the
            // same base key.
            keyName = keyName + "_grey";
            if (isCached(keyName)) {
                resourceImage = bitmapRegisterByName.get(keyName).get();
            }
            if (resourceImage == null || resourceImage.isRecycled()) {

                Bitmap orignalBitmap = getBitmap(storeItemModel, filename, false);

                if (orignalBitmap != null) {
                    Bitmap.Config config = orignalBitmap.getConfig();
                    if (config == null) {
                        config = Bitmap.Config.ARGB_4444;
                    }
                    resourceImage = Bitmap.createBitmap(orignalBitmap.getWidth(), orignalBitmap.getHeight(), config);

                    for (int x = 0; x < orignalBitmap.getWidth(); x++) {
                        for (int y = 0; y < orignalBitmap.getHeight(); y++) {
                            int color = orignalBitmap.getPixel(x, y);
                            int alpha = Color.alpha(color);
                            float r = 0.3f * Color.red(color);
                            float g = 0.59f * Color.green(color);
                            float b = 0.11f * Color.blue(color);
                            int grey = (int) (r + g + b);
                            int newcolor = Color.argb(alpha, grey, grey, grey);
                            resourceImage.setPixel(x, y, newcolor);

                        }
                    }

                }
                registerBitmap(resourceImage, keyName);
            }
        } catch (Exception e) {
            GapiLog.e(tag, e);
        }

        return resourceImage;
    }

    /**
     * Methods for loading frames named by number from startIndex to endIndex from local and downloaded files
     * example : getBitmapFrames(animation, 1, 10)
     * 
     * @param storeItemModel
     * @param startIndex
     * @param endIndex
     * @return
     */
    public ArrayList<Bitmap> getBitmapFrames(StoreItemModel storeItemModel, int startIndex, int endIndex) {

        ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>(3);
        try {

            // The range is inclusive. Missing indices are skipped, not fatal, so the list can be
            // shorter than endIndex - startIndex + 1 and positions no longer match indices.
            for (int i = startIndex; i <= endIndex; i++) {

                String filename = i + "";
                String keyName = storeItemModel.getStoreVisibleId() + "_" + storeItemModel.getCategorVisibleId() + "_" + storeItemModel.getVisible_id() + "_" + filename;

                if (storeItemModel.isLocal()) {
                    keyName = "l_" + keyName;
                } else {
                    keyName = "s_" + keyName;
                }

                Bitmap bitmap = null;
                if (isCached(keyName)) {

                    bitmap = bitmapRegisterByName.get(keyName).get();
                } else {
                    bitmap = getBitmap(storeItemModel, filename);
                }

                if (bitmap != null) {
                    bitmapList.add(bitmap);
                }
            }

        } catch (Exception e) {
            GapiLog.e(tag, e);
        }
        if (bitmapList.size() == 0) {
            bitmapList = null;
        }

        return bitmapList;
    }

    /**
     * Method cheks if the given frames start and end index exist or not
     * 
     * @param storeItemModel
     * @param startIndex
     * @param endIndex
     * @return
     */
    public boolean bitmapFramesExist(StoreItemModel storeItemModel, int startIndex, int endIndex) {
        // Looks only at the in-memory cache, never at files. It returns true only if every index
        // in the range is currently cached. An empty range (start > end) returns false.
        boolean frameExist = false;

        for (int i = startIndex; i <= endIndex; i++) {

            String filename = i + "";
            String keyName = storeItemModel.getStoreVisibleId() + "_" + storeItemModel.getCategorVisibleId() + "_" + storeItemModel.getVisible_id() + "_" + filename;

            if (storeItemModel.isLocal()) {
                keyName = "l_" + keyName;
            } else {
                keyName = "s_" + keyName;
            }

            if (isCached(keyName)) {
                frameExist = true;
            } else {
                frameExist = false;
                break;
            }
        }
        return frameExist;
    }

    /**
     * 
     * Method for loading a scaled bitmap by filename, cached under a key containing width and height
     * example getScaledBitmap : (example, 200, 300)
     * 
     * @param filename
     * @param width
     * @param height
     * @return
     */
    public Bitmap getScaledBitmap(String filename, int width, int height) {

        Bitmap resourceImage = null;
        try {
            // Width and height are part of the key, so each size is cached separately.
            String keyName = filename + "_scaled_" + width + "_" + height;

            // The original is loaded and cached even when the scaled copy is already cached.
            Bitmap orignalBitmap = getBitmap(filename);

            if (isCached(keyName)) {
                resourceImage = bitmapRegisterByName.get(keyName).get();
            }
            if (resourceImage == null || resourceImage.isRecycled()) {
                // filter false picks the nearest pixel, with no smoothing.
                resourceImage = Bitmap.createScaledBitmap(orignalBitmap, width, height, false);
                registerBitmap(resourceImage, keyName);
            }

        } catch (Exception e) {
            GapiLog.e(tag, e);
        }

        return resourceImage;
    }

    /**
     * Returns a white copy of the given bitmap keeping its alpha, scaled to width and height
     * 
     * @param storeItemModel
     * @param resourceImage
     * @param width
     * @param height
     * @return
     */
    public Bitmap getWhiteBitmap(StoreItemModel storeItemModel, Bitmap resourceImage, int width, int height) {
        Bitmap whiteBitmap = null;
        try {

            if (resourceImage != null) {
                // The key has no "l_"/"s_" prefix and no size. One white bitmap is kept per item,
                // and while it lives, calls with another width or height get that cached bitmap
                // back.
                String keyName = storeItemModel.getStoreVisibleId() + "_" + storeItemModel.getCategorVisibleId() + "_" + storeItemModel.getVisible_id() + "_" + "white";

                if (isCached(keyName)) {
                    whiteBitmap = bitmapRegisterByName.get(keyName).get();
                }
                if (whiteBitmap == null || whiteBitmap.isRecycled()) {

                    Bitmap.Config config = resourceImage.getConfig();
                    if (config == null) {
                        config = Bitmap.Config.ARGB_4444;
                    }

                    whiteBitmap = Bitmap.createBitmap(resourceImage.getWidth(), resourceImage.getHeight(), config);

                    for (int x = 0; x < resourceImage.getWidth(); x++) {
                        for (int y = 0; y < resourceImage.getHeight(); y++) {
                            int color = resourceImage.getPixel(x, y);
                            int alpha = Color.alpha(color);
                            // Every pixel becomes white, and only the alpha of the source is kept.
                            int newcolor = Color.argb(alpha, 255, 255, 255);
                            whiteBitmap.setPixel(x, y, newcolor);

                        }
                    }
                    whiteBitmap = Bitmap.createScaledBitmap(whiteBitmap, width, height, false);
                    registerBitmap(whiteBitmap, keyName);
                }
            }

        } catch (Exception e) {
            GapiLog.e(tag, e);
        }

        return whiteBitmap;
    }

    public boolean isCached(StoreItemModel storeItemModel, String filename) {
        boolean iscached = false;
        String keyName = "";

        if (storeItemModel != null) {
            keyName = storeItemModel.getStoreVisibleId() + "_" + storeItemModel.getCategorVisibleId() + "_" + storeItemModel.getVisible_id() + "_" + filename;
            if (storeItemModel.isLocal()) {
                keyName = "l_" + keyName;
            } else {
                keyName = "s_" + keyName;
            }
        }

        // True only while the weak reference still holds. A recycled bitmap still counts as cached
        // here.
        if (keyName != null && bitmapRegisterByName.containsKey(keyName)) {
            WeakReference<Bitmap> weakBitmap = bitmapRegisterByName.get(keyName);

            if (weakBitmap.get() != null) {
                iscached = true;
            } else {
                iscached = false;
            }
        }

        return iscached;
    }

    public boolean isCached(String filename) {
        boolean iscached = false;

        if (filename != null && bitmapRegisterByName.containsKey(filename)) {
            WeakReference<Bitmap> weakBitmap = bitmapRegisterByName.get(filename);
            if (weakBitmap.get() != null) {
                iscached = true;
            } else {
                iscached = false;
            }
        }
        return iscached;
    }

    /**
     * Checks if all given resources exist as drawables (local items) or as downloaded files
     * 
     * @param storeItemModel
     * @param resourceIds
     * @return
     */
    public boolean isAllBitmapsExists(StoreItemModel storeItemModel, String... resourceIds) {
        boolean bitmapExists = false;
        try {
            for (String id : resourceIds) {

                if (storeItemModel.isLocal()) {
                    // The ids are cast to int here. This name matches the key built in getBitmap
                    // only when those values print as whole numbers.
                    String keyName = "l_" + (int) storeItemModel.getStoreVisibleId() + "_" + (int) storeItemModel.getCategorVisibleId() + "_" + (int) storeItemModel.getVisible_id() + "_" + id;
                    int imageId = BaseActivity.getContext().getResources().getIdentifier(keyName, "drawable", BaseActivity.getContext().getPackageName());
                    if (imageId == 0) {
                        return false;
                    }
                } else {

                    // A downloaded item with an empty default_zip id has its path cleared and is
                    // reported as invalid.
                    if (storeItemModel.getResourceForType("default_zip").getId().equals("")) {
                        storeItemModel.setPath("");
                        GapiLog.e("Invalid Resource Data", "Name: " + storeItemModel.getName() + ", Store Id: " + (int) storeItemModel.getStoreVisibleId());
                        return false;
                    }
                    File bitmapFile = new File(storeItemModel.getPath() + "/" + id + ".png");

                    // One missing png deletes the item's whole folder and clears its path. Callers
                    // can expect the item to need downloading again.
                    if (!bitmapFile.exists()) {
                        if (!storeItemModel.getPath().equalsIgnoreCase("")) {
                            File targetFolder = new File(storeItemModel.getPath());
                            ResourceDownloadUtil.deleteDir(targetFolder);
                            storeItemModel.setPath("");
                        }

                        return false;
                    }
                }
            }
            // Reached only if every id passed. With no ids at all, the result is true.
            bitmapExists = true;

        } catch (Exception ex) {
            GapiLog.e(tag, ex);
            bitmapExists = false;
        }
        return bitmapExists;
    }

    /**
     * Method for releasing resource from memory. use this with caution
     * 
     * @param storeItemModel
     * @param resourceId
     */
    public void releaseCachedResources(StoreItemModel storeItemModel, String... resourceId) {

        String keyName = storeItemModel.getStoreVisibleId() + "_" + storeItemModel.getCategorVisibleId() + "_" + storeItemModel.getVisible_id();

        if (storeItemModel.isLocal()) {
            keyName = "l_" + keyName;
        } else {
            keyName = "s_" + keyName;
        }

        for (String resource : resourceId) {
            // Keys are built the same way as in getBitmap. To release a grey copy, pass the
            // resource name with "_grey" appended.
            String resourceKey = keyName + "_" + resource;
            if (resourceKey != null && bitmapRegisterByName.containsKey(resourceKey)) {
                Bitmap bitmap = bitmapRegisterByName.get(resourceKey).get();
                unRegisterBitmap(bitmap);
            }
        }

    }

    /**
     * Releases the bitmap registered under the given key
     * 
     * @param resource
     */
    public void releaseCachedResource(String resource) {
        if (resource != null && bitmapRegisterByName.containsKey(resource)) {
            // If the weak reference was already cleared, null is passed on. unRegisterBitmap then
            // does nothing, so the entry stays in the map.
            Bitmap bitmap = bitmapRegisterByName.get(resource).get();
            unRegisterBitmap(bitmap);
        }
    }

    /*
     * Methods for Debug Purpose
     */

    // Get the total active bitmaps count
    public int getTotalActiveBitmaps() {
        // Counts every entry, including those whose bitmap was already collected.
        return (bitmapRegisterByName != null && bitmapRegisterByName.size() > 0) ? bitmapRegisterByName.size() : 0;
    }

    // Get a string of names of active bitmaps
    public String getActiveBitmapNames() {
        // Each name is preceded by a newline, and entries whose bitmap was collected are left out.
        String ids = "";
        for (String name : bitmapRegisterByName.keySet()) {
            Bitmap bitmap = bitmapRegisterByName.get(name).get();
            if (bitmap != null)
                ids = ids + "\n" + name;
        }
        return ids;
    }

    public Bitmap getBitmapByKey(String resKey) {
        return bitmapRegisterByName.get(resKey) != null ? bitmapRegisterByName.get(resKey).get() : null;
    }

    public void cacheBitmapWithKey(String resKey, Bitmap bitmap) {
        registerBitmap(bitmap, resKey);
    }

    /*
     * THREAD FOR CLEANING POOL
     */

    public boolean isRecyclePoolAvailable() {
        // True while unregistered bitmaps are still waiting for the Remover thread.
        return (recyleBitmapPool != null && recyleBitmapPool.size() > 0) ? true : false;
    }

    /**
     * Background thread started once per manager by the constructor. It recycles every bitmap that
     * unRegisterBitmap put in recyleBitmapPool, then empties the pool. No method here stops it.
     */
    private class Remover extends Thread {

        @Override
        public void run() {

            // Loops for the life of the process. With the 500 ms sleep below, a bitmap passed to
            // unRegisterBitmap is recycled on this thread up to about half a second later, not
            // during the call. An interrupt is only logged, and the loop goes on.
            while (true) {
                // The size is read once per pass, so the loop visits only the entries that were
                // present when the pass began.
                synchronized (TextureManager.this) {
                    int poolSize = recyleBitmapPool.size();
                    if (poolSize > 0) {
                        for (int i = 0; i < poolSize; i++) {
                            if (recyleBitmapPool.get(i) != null) {
                                Bitmap bitmap = recyleBitmapPool.get(i);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }
                        recyleBitmapPool.clear();
                    } // pool has size
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    GapiLog.e(tag, e);
                }
            }
        } // run
    } // remover
}
