/*
 * Three tests cover the live wallpaper path. The first launches the game with a tank, copies that
 * tank into the wallpaper's own data, then builds the wallpaper service's engine, gives it a
 * surface and drawing permission by reflection, and shows it, so that its first frame clears the
 * static refreshWallpaper flag. The second stores a hand-built tank whose shower item is
 * registered in a store model. The third checks how a model's scale combines with its sprite's
 * scale.
 */
package com.zaldano.dreamfishseasons.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.sprites.Sprite;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The current tank is copied for the live wallpaper, and the shown wallpaper loads that copy into its frame. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallPaperServiceTest {

	@Test
	public void wallpaperShowsCopiedCurrentTank() throws Exception {
		// With tutorialcompleted saved, the launch starts at the tank without the tutorial.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorialcompleted", true).commit();
		GameHarness.startServer();
		TapFishActivity a = GameHarness.launchWithTank(90);
		int fishes = TapFishDataHelper.getInstance().getFishes(TankManager.getInstance().getCurrentTank().getTankId()).size();
		// A nonzero count keeps the later comparison from passing with two empty tanks.
		assertTrue(fishes > 0);

		// what the confirmed wallpaper button does (the rest of the button's path needs the host's
		// WallpaperManager, which cannot load: android/app/wallpaper/WallpaperDescription is missing)
		LiveWallpaperUtil.setCurrentTankAsLiveWallpaper(a, TankManager.getInstance().getCurrentTank());
		// The wallpaper's copy must hold exactly as many fish as the game's current tank.
		assertEquals(fishes, LiveWallpaperDataHelper.getInstance(a).getFishes().size());

		LiveWallPaperService service = Robolectric.buildService(LiveWallPaperService.class).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		// the surface the system gives a shown wallpaper's engine (the host attaches none)
		Field surface = com.android.internal.view.BaseSurfaceHolder.class.getField("mSurface");
		surface.set(engine.getSurfaceHolder(), new android.view.Surface(new android.graphics.SurfaceTexture(false)));
		// Drawing is switched on directly on the engine, as the surface was, before it is made
		// visible.
		Field drawing = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawing.setAccessible(true);
		drawing.setBoolean(engine, true);
		// The flag is still set here, so the assertion below shows that the visible frame cleared
		// it.
		assertTrue(LiveWallPaperService.refreshWallpaper);
		engine.onVisibilityChanged(true);
		// the first frame loaded the copied tank
		assertFalse(LiveWallPaperService.refreshWallpaper);
	}

	@Test
	public void tankWithShowerItemIsCopied() {
		// The store is keyed "4", with category "3" holding item "7"; these keys match the tank's
		// showerItemCategory 3 and showerItem 7.
		StoreModel store = new StoreModel();
		StoreCategoryModel category = new StoreCategoryModel();
		category.items.put("7", new StoreVirtualItem());
		store.categoryList.put("3", category);
		GapiConfig.getInstance().storeModelList.put("4", store);
		TankDB tank = new TankDB();
		tank.showerItemCategory = 3;
		tank.showerItem = 7;
		tank.showerEnable = 1;

		LiveWallpaperDataHelper wallpaper = LiveWallpaperDataHelper.getInstance(RuntimeEnvironment.getApplication());
		// Clearing first means getTank returns only the tank inserted here.
		wallpaper.clearDatabaseState();
		wallpaper.insertTank(tank);
		assertEquals(7, wallpaper.getTank().virtualItemID);
		assertTrue(wallpaper.getTank().isShowerEnabled);
	}

	@Test
	public void spriteScaleFollowsTheModelScale() {
		ModelManager model = new ModelManager();
		Sprite background = new Sprite(null, 0, 0, 0);
		background.setScaleX(2f);
		model.add(background);
		// The sprite's own 2 times the model's 1.5 gives 3; a model scale of 1 brings back the
		// sprite's own 2.
		model.setScaleX(1.5f);
		assertEquals(3f, background.getScaleX(), 0.001f);
		model.setScaleX(1f);
		assertEquals(2f, background.getScaleX(), 0.001f);
	}
}
