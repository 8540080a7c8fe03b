/*
 * Runs a live wallpaper that draws an animated fish tank. While the wallpaper is visible, the
 * engine redraws itself on a 20 ms handler loop. On the first frame, after a rotation, or whenever
 * the static refresh flag is set, it rebuilds the whole scene from stored tank data. The rebuilt
 * scene is a fresh model manager holding a background, bubble and water sprites, a layer of
 * decorations and plants, a layer of fish and, when the tank enables it, a shower layer. Scroll
 * offsets move the shared origin point, and a touch-down scatters nearby fish. The canvas, size,
 * layers and current tank are fields of the service, shared by the engine and layer classes.
 */
package com.zaldano.dreamfishseasons.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.PhoneStatus;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.Comparetor;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.TranslateAndRotate;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.touch.events.TouchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class LiveWallPaperService extends WallpaperService {

	/**
	 * Shared by the service and its engine: the draw loop posts its runnable here, and every path
	 * that stops or restarts drawing removes that runnable first.
	 */
	private final Handler handler = new Handler();
	private boolean isVisible = false;
	/**
	 * Last canvas locked by draw. onOffsetsChanged also uses it as a sign that at least one frame
	 * has been attempted.
	 */
	private Canvas canvas = null;
	private Random random = new Random();

	private Context context = null;
	private TextureManager textureManager = null;
	private Comparetor comparetor = null;
	private Bitmap backgroundBitmap = null;
	/**
	 * Public and static so that other code can force a full scene reload; draw checks it on every
	 * frame, and loadTank clears it.
	 */
	public static boolean refreshWallpaper = false;
	private Layer gameLayer = null, fishLayer = null;
	private ModelManager modelManager = new ModelManager();

	/**
	 * Surface size captured by loadTank. Zero means the scene has not been built yet, and draw
	 * treats that as a reason to reload.
	 */
	private int height = 0;
	private int width = 0;
	private LiveWallpaperDataHelper.LiveWallpaperTankDB currentTank = null;
	private boolean isMusicOn = true;

	private Point origin = new Point();

	@Override
	public Engine onCreateEngine() {
		// Resets the scroll origin and raises the refresh flag, so the first draw of the new
		// engine rebuilds the scene.
		origin.set(0, 0);
		modelManager.setOrigin(origin);
		refreshWallpaper = true;
		this.context = getApplicationContext();
		if (BaseActivity.getContext() == null) {
			BaseActivity.setContextForLiveWallpaper(context);
		}
		return new LiveWallPaperEngine();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		return super.bindService(service, conn, flags);
	}

	public boolean onUnbind(Intent intent) {
		boolean rebind = super.onUnbind(intent);
		// Clears the wallpaper flag that onSurfaceCreated sets to true.
		PhoneStatus.setWallpaperStatus(false);
		return rebind;
	}

	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	private class LiveWallPaperEngine extends Engine {
		/**
		 * One runnable instance is reused so that removeCallbacks can cancel exactly the pending
		 * frame before a new one is posted.
		 */
		private final Runnable drawrunnable = new Runnable() {

			public void run() {
				draw();
			}
		};

		public int getDesiredMinimumHeight() {
			return super.getDesiredMinimumHeight();
		}

		public int getDesiredMinimumWidth() {
			return super.getDesiredMinimumWidth();
		}

		public SurfaceHolder getSurfaceHolder() {

			return super.getSurfaceHolder();
		}

		public boolean isPreview() {
			return super.isPreview();
		}

		public boolean isVisible() {
			return super.isVisible();
		}

		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
			GapiLog.i("onDesiredSizeChanged", desiredWidth + "  "
					+ desiredHeight);
			super.onDesiredSizeChanged(desiredWidth, desiredHeight);
		}

		public void onDestroy() {
			super.onDestroy();
			// Drops any pending frame so the handler no longer calls draw after the engine is
			// gone.
			handler.removeCallbacks(drawrunnable);
		}

		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
			// Ignored until a canvas has been locked. When the step is non-zero the formula
			// reduces to minus width times xOffset: width 480 with offset 0.5 gives an origin x of
			// -240. A zero step makes the float result NaN, which casts to 0.
			if (canvas != null) {
				int xOrigin = (int) -(width * xOffsetStep * (xOffset / xOffsetStep));
				int yOrigin = (int) -(height * yOffsetStep * (yOffset / yOffsetStep));
				origin.set(xOrigin, yOrigin);
				GapiLog.i("OFFSET", "(xOrigin = " + xOrigin + " , yOrigin = "
						+ yOrigin + ")");
				modelManager.setOrigin(origin);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			PhoneStatus.setWallpaperStatus(true);
		}

		/**
		 * Re-reads the music setting from the shared preferences store before building the scene.
		 * When the canvas is null, loadTank is skipped and the refresh flag stays set, so the next
		 * frame tries again.
		 */
		private void init(SurfaceHolder holder) {
			context = getApplicationContext();
			handler.removeCallbacks(drawrunnable);
			TFSharedPreferences mTfPreferenceManager = TFPreferencesManager
					.getDefaultSharedPreferences();
			mTfPreferenceManager
					.setDatabasePath("/data/data/com.zaldano.dreamfishseasons/databases/tapfish.sqlite");
			mTfPreferenceManager.initialize();
			isMusicOn = mTfPreferenceManager.getBoolean("music", true);
			if (canvas != null && context != null) {
				loadTank(context, canvas);
			}
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Each raw motion event is wrapped for the fish scatter logic before it is passed to
			// the base engine.
			TouchEvent et = new TouchEvent();
			et.setMotionEvent(event);
			disperseFish(et);
			super.onTouchEvent(event);
		}

		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			isVisible = visible;
			// Becoming visible starts the loop with an immediate frame; hiding cancels the pending
			// frame, and draw will not post another while isVisible is false.
			if (isVisible) {
				draw();
			} else {
				handler.removeCallbacks(drawrunnable);
			}
		}

		public void setTouchEventsEnabled(boolean enabled) {
			super.setTouchEventsEnabled(enabled);
		}

		private void draw() {
			try {
				SurfaceHolder holder = getSurfaceHolder();
				// Cancels any already queued frame, so a direct call from onVisibilityChanged
				// never leaves two loops running.
				handler.removeCallbacks(drawrunnable);
				try {
					canvas = holder.lockCanvas();

					// Reload when no size is known yet or the surface was rotated
					if (width == 0 || height == 0
							|| canvas != null && width == canvas.getHeight()
							&& height == canvas.getWidth()) {
						// Swapped width and height mean the surface was rotated, for example from
						// 480x800 to 800x480, so the scene must be rebuilt at the new size.
						refreshWallpaper = true;
					}
					if (refreshWallpaper) {
						context = getApplicationContext();
						init(holder);
					}
					// The model manager advances its animations even when lockCanvas returned
					// null; only drawing needs the canvas.
					modelManager.update(70f);
					if (canvas != null) {
						modelManager.onDraw(canvas);
					}
				} finally {

					// The canvas is posted in finally, so a failure while updating or drawing
					// still releases the surface.
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
				if (isVisible) {

					// The next frame is queued only while visible. An exception caught below skips
					// this line, so drawing then resumes only on the next visibility change.
					handler.postDelayed(drawrunnable, 20);
				}
			} catch (Exception e) {
				GapiLog.e("LiveWallPaperService", e);
			}

		}

		/**
		 * Fallback used by loadTank when the data helper has no stored background; it describes a
		 * local item with an empty download path.
		 */
		public LiveWallpaperDataHelper.LiveWallpaperVirtualItem getDummyBackgroundItem() {
			LiveWallpaperDataHelper dbInstance = LiveWallpaperDataHelper
					.getInstance(context);
			LiveWallpaperDataHelper.LiveWallpaperVirtualItem dummyItem = dbInstance.new LiveWallpaperVirtualItem();
			dummyItem.isLocal = true;
			dummyItem.downloadPath = "";
			dummyItem.storeID = 1;
			dummyItem.categoryID = 81;
			dummyItem.virtualItemID = 319;
			return dummyItem;
		}

		/**
		 * Rebuilds the scene from scratch. It replaces the model manager and the origin point, so
		 * later offset changes update the new point. It also captures the canvas size that the
		 * sprite, scatter and shower code rely on.
		 */
		public void loadTank(Context context, Canvas canvas) {
			refreshWallpaper = false;
			modelManager.clear();
			modelManager = new ModelManager();
			origin = new Point(0, 0);
			modelManager.setOrigin(origin);
			height = canvas.getHeight();
			width = canvas.getWidth();
			LiveWallPaperFishAnimation.getInstance(context)
					.setScreenDimention(width, height);
			currentTank = LiveWallpaperDataHelper.getInstance(context)
					.getTank();

			ShowerLayer showerLayerLayer = null;
			// The shower layer is created only when the tank has showers enabled; ShowerLayer
			// still checks the global preference itself.
			if (currentTank != null && currentTank.isShowerEnabled) {
				showerLayerLayer = new ShowerLayer(context);
				showerLayerLayer.startShowerIfEnabled(LiveWallpaperUtil
						.getBitmap(context, currentTank, "store"));
			}

			LiveWallpaperDataHelper.LiveWallpaperVirtualItem currentBackground = LiveWallpaperDataHelper
					.getInstance(context).getBackground();

			if (currentBackground == null)
				currentBackground = getDummyBackgroundItem();

			textureManager = TextureManager.getInstance();

			gameLayer = new Layer();
			comparetor = new Comparetor();
			fishLayer = new Layer();
			// Unregisters the previous background bitmap before loading the new uncached one.
			textureManager.unRegisterBitmap(backgroundBitmap);
			backgroundBitmap = LiveWallpaperUtil.getNonCachedBitmap(context,
					currentBackground, "default");
			Sprite backgroundSprite = new Sprite(backgroundBitmap, 0, 0, 0);
			if (backgroundBitmap != null) {
				// The background scale X comes from height / 480 and scale Y from width / 320, so
				// an 800x480 surface gives 1.667 and 1.5.
				backgroundSprite.setScaleX((height) / 480f);
				backgroundSprite.setScaleY((width) / 320f);
			}

			// The bubble sprite sits at x = height - height / 4, which is 600 for a height of 800.
			// Its translate starts and ends at the same point, so over each repeat it only cycles
			// bubble frames, changing every 3 ticks.
			Sprite sprite_01 = new Sprite(textureManager
					.getBitmap("bubbleanimation01"), (height - (height / 4)), 0,
					0);
			sprite_01.setScaleY(width / 320f);
			TranslateAnimation translateAnimation01 = new TranslateAnimation(
					(height - (height / 4)), 0,
					(height - (height / 4)), 0, 100000, true);
			translateAnimation01.setBitmapFrames(textureManager
					.getBitmapFrames("bubbleanimation"));
			translateAnimation01.setBitmapFrameChangeDuration(3);
			RepeatAnimation repeatAnimation01 = new RepeatAnimation(
					translateAnimation01);
			sprite_01.startAnimation(repeatAnimation01);

			Bitmap bitmapWater1 = textureManager.getBitmap("wateranimaion01");
			ArrayList<Bitmap> bitmapFrames = textureManager
					.getBitmapFrames("wateranimaion");
			Sprite sprite_02 = new Sprite(bitmapWater1, 0, 10, 0);
			sprite_02.setScaleX(height / 480f);
			TranslateAnimation translateAnimation_02 = new TranslateAnimation(
					0, 10, 0, 10, 100000, true);
			translateAnimation_02.setBitmapFrames(bitmapFrames);
			translateAnimation_02.setBitmapFrameChangeDuration(3);
			RepeatAnimation repeatAnimation_02 = new RepeatAnimation(
					translateAnimation_02);
			sprite_02.startAnimation(repeatAnimation_02);
			// Layers must exist before loading, because fish go into fishLayer and decorations and
			// plants go into gameLayer. Only gameLayer is sorted afterwards.
			loadItemsFromDatabase();
			arrangeWorld();

			modelManager.add(backgroundSprite);
			modelManager.add(sprite_01);
			modelManager.add(sprite_02);
			modelManager.add(gameLayer);
			modelManager.add(fishLayer);
			if (showerLayerLayer != null)
				modelManager.add(showerLayerLayer);

			modelManager.update(0);

			// For width 480 and height 800, the ratio is 0.6, scale X is 1 + (0.6 - 0.5) * 2 =
			// 1.2, and scale Y is 800 / 480 ≈ 1.667. The fish animation therefore gets 960 by 800
			// as its screen size.
			float scalingFraction_height = (width / (height * 1.0f));
			float scalingFraction_width = (height * 1.0f) / width;

			float scalex_scalefraction = 1 + (scalingFraction_height - 0.5f)
					* 2;
			float scaley_scalefraction = scalingFraction_width;

			LiveWallPaperFishAnimation.getInstance(context)
					.setScreenDimention(height * scalex_scalefraction,
							width * scaley_scalefraction);
			modelManager.setScaleX(scalex_scalefraction);
			modelManager.update(0);
			modelManager.setScaleY(scaley_scalefraction);
		}

		private void loadItemsFromDatabase() {
			addFishes();
			addDecorations();
			addPlants();
		}

		public void addDecorations() {
			ArrayList<LiveWallpaperDataHelper.LiveWallpaperDecorationDB> decorations = LiveWallpaperDataHelper
					.getInstance(context).getDecorations();
			// A null or empty list adds nothing. After adding, the fetched list is cleared; the
			// created decorations are already held by gameLayer.
			if (decorations == null || decorations.size() == 0) {
				return;
			}

			for (LiveWallpaperDataHelper.LiveWallpaperDecorationDB db : decorations) {
				// A decoration is skipped unless its bitmap for variant "2" exists.
				if (LiveWallpaperUtil.isAllBitmapsExists(context, db, "2")) {
					LiveWallpaperDecoration decoration = new LiveWallpaperDecoration(
							db, db.positionX, db.positionY, context);
					decoration.setDirection(db.direction);
					gameLayer.add(decoration);
				}
			}
			decorations.clear();
		}

		public void addPlants() {
			ArrayList<LiveWallpaperDataHelper.LiveWallpaperPlantDB> plants = LiveWallpaperDataHelper
					.getInstance(context).getPlants();
			if (plants == null || plants.size() == 0) {
				return;
			}
			for (LiveWallpaperDataHelper.LiveWallpaperPlantDB db : plants) {
				// Plants are checked for the same "2" bitmap as decorations.
				if (LiveWallpaperUtil.isAllBitmapsExists(context, db, "2")) {
					LiveWallpaperPlant plant = new LiveWallpaperPlant(db,
							db.positionX, db.positionY, context);
					plant.setDirection(db.direction);
					gameLayer.add(plant);
				}
			}
			plants.clear();
		}

		private void addFishes() {
			ArrayList<LiveWallpaperDataHelper.LiveWallpaperVirtualItem> items = LiveWallpaperDataHelper
					.getInstance(context).getFishes();
			if (items == null || items.size() == 0)
				return;
			Point startPoint;
			LiveWallPaperFish fishUI = null;
			for (LiveWallpaperDataHelper.LiveWallpaperVirtualItem item : items) {
				// A fish needs all three bitmaps, "1", "2" and "3", before it is placed at a
				// random start point.
				if (LiveWallpaperUtil.isAllBitmapsExists(context, item, "1",
						"2", "3")) {
					startPoint = getRandomStartPoint();
					fishUI = new LiveWallPaperFish(item, startPoint.x,
							startPoint.y, true, context);
					fishLayer.add(fishUI);
				}
			}
			items.clear();
		}

		public void arrangeWorld() {
			// Orders gameLayer children in place using the shared Comparetor; fishLayer is left in
			// load order.
			Collections.sort(gameLayer.getChildren(), comparetor);
		}

		private Point getRandomStartPoint() {
			Point startPoint = new Point();
			// Needs width and height above 100. For width 320, abs(nextInt) % 220 gives 0..219,
			// plus 80, so x falls in 80..299.
			startPoint.x = Math.abs(random.nextInt()) % (width - 100) + 80;
			startPoint.y = Math.abs(random.nextInt()) % (height - 100) + 80;
			return startPoint;
		}

		public void disperseFish(TouchEvent event) {
			if (fishLayer == null)
				return;

			// Only the first finger-down reacts. Any fish whose rect meets the 200x200 box centred
			// on the touch is sent about 100 px further on, away from the touch.
			if (event.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getMotionEvent().getX();
				int y = (int) event.getMotionEvent().getY();

				Rect rect = new Rect(x - 100, y - 100, x + 100, y + 100);

				for (GameHandler element : fishLayer.getChildren()) {

					if ((element instanceof LiveWallPaperFish) == false)
						continue;
					final LiveWallPaperFish livewallpaperFish = (LiveWallPaperFish) element;

					if (livewallpaperFish.getRect() != null && rect != null) {
						if (Rect.intersects(livewallpaperFish.getRect(), rect)) {
							Point startPoint = new Point();
							Point endPoint = new Point();

							startPoint.x = (int) livewallpaperFish
									.getCurrentX();
							startPoint.y = (int) livewallpaperFish
									.getCurrentY();

							// Direction 1 moves toward larger x. A fish is turned only when it
							// faces the touch: touch at (300,400) and a fish at (250,420) facing 1
							// turns to 0 and heads to (150,520).
							if (livewallpaperFish.getDirection() == 1) {
								if (startPoint.x < x) {
									livewallpaperFish.setDirection(0);
								}
							} else {
								if (startPoint.x > x) {
									livewallpaperFish.setDirection(1);
								}
							}

							endPoint.x = livewallpaperFish.getDirection() == 1 ? startPoint.x + 100
									: startPoint.x - 100;
							endPoint.y = startPoint.y >= y ? startPoint.y + 100
									: startPoint.y - 100;

							livewallpaperFish.startAnimation(LiveWallPaperFishAnimation
									.getInstance(context).getMovingAnimation(
											livewallpaperFish, startPoint.x,
											startPoint.y, endPoint.x, endPoint.y));
							// The scattered fish is sped up and flagged as moving fast. The cast
							// assumes the moving animation is a TranslateAnimation, and its frame
							// change is set to a random 2..4 ticks.
							livewallpaperFish.setSpeed(4f);
							livewallpaperFish.isMovingFast = true;
							((TranslateAnimation) livewallpaperFish.getAnimation())
									.setBitmapFrameChangeDuration(random
											.nextInt(3) + 2);
						}
					} else {
						// A fish with no rect ends the whole handler, so later fish are not
						// checked and no sound plays.
						return;
					}
				}
				// The tap sound plays once per touch-down when music is on, whether or not any
				// fish was hit.
				if (isMusicOn) {
					TapFishSoundManager.getInstance().playTickSound(
							R.raw.tapping);
				}
			}
		}
	}

	private class ShowerLayer extends Layer {

		private TFSharedPreferences prefs = null;
		private StoreVirtualItem virtualitem;

		private final String showerAllEnableConstant = "shower_enabled_all";

		public ShowerLayer(Context context) {
			prefs = TFPreferencesManager.getDefaultSharedPreferences();
			prefs.setDatabasePath("/data/data/com.zaldano.dreamfishseasons/databases/tapfish.sqlite");
			prefs.initialize();

			// Sets the outer service's texture manager field, which loadTank also assigns.
			textureManager = TextureManager.getInstance();
		}

		private boolean getAllShowerEnable() {
			return prefs.getBoolean(showerAllEnableConstant, true);
		}

		private boolean getTankShowerEnable() {
			try {
				return (currentTank != null && currentTank.isShowerEnabled);
			} catch (Exception e) {
				GapiLog.e("LiveWallPaperService", e);
			}
			return false;
		}

		private void playShowerAnimation(Bitmap bitmap) {
			// Shows nothing unless the global preference (default true) and the current tank both
			// allow showers, and virtualitem is null.
			if (getAllShowerEnable() == false || !getTankShowerEnable()
					|| virtualitem != null) {
				return;
			}
			Sprite sprite = null;
			Random random = new Random();
			float start_x = 0;
			float end_x = 0;
			float start_y = -50;
			float end_y = height + 50;
			// Creates 50 falling sprites, each starting at a random x in 0..width-1 and falling
			// from y -50 to height + 50 over 9000. Delays put them in five waves: i = 7 gets 2 *
			// 2000 plus 0..999. The width must already be positive for nextInt.
			for (int i = 0; i < 50; i++) {
				start_x = random.nextInt(width);
				end_x = random.nextInt(width);
				sprite = new Sprite(bitmap, start_x, start_y, 0);
				float delay = (i % 5) * 2000;
				delay += random.nextInt(1000);
				TranslateAndRotate animate = new TranslateAndRotate(start_x,
						start_y, end_x, end_y, 9000, delay, true);
				RepeatAnimation repeat = new RepeatAnimation(animate);
				sprite.startAnimation(repeat);
				add(sprite);
			}
		}

		public void startShowerIfEnabled(Bitmap bitmap) {
			playShowerAnimation(bitmap);
		}
	}
}
