package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Bitmap;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

import java.util.Random;

/**
 * Shows the smoke effect in the layer
 */
public class TFDeepDiveSmokeLayer extends Layer {
	private boolean smokeLayerCreateOnlyOnce = true;

	/**
	 * Constructor
	 * 
	 * @param centerX
	 * @param centerY
	 */
	public TFDeepDiveSmokeLayer(int centerX, int centerY) {

	}

	/***
	 * This method is used to add the smoke effect to deep dive when a player
	 * find monster
	 */
	public void addSmoke() {
		// Smoke is built once per layer instance. removeSmoke does not re-arm the flag, so a later
		// addSmoke adds nothing.
		if (smokeLayerCreateOnlyOnce) {
			smokeLayerCreateOnlyOnce = false;
			int startY = (int) (GameUIManager.screenHeight / 2);
			int centerX = (int) (GameUIManager.screenWidth / 2);
			int centerY = (int) (GameUIManager.screenHeight / 2);

			Sprite smokeSprite = null;
			TranslateAnimation translateAnimation = null;

			Bitmap scaledSmoke = Bitmap.createScaledBitmap(TextureManager
					.getInstance().getBitmap("smoke_particle3"), 80, 80, false);
			// The generator is seeded with the current time, so the pattern differs on each run.
			Random random = new Random(System.currentTimeMillis());

			int randomMovementX = 0;
			int randomMovementEndX = 0;
			int randomMovementY = 0;

			// 25 × 35 = 875 sprites, all sharing one 80×80 bitmap.
			for (int j = 0; j < 25; j++) {
				for (int i = 0; i < 35; i++) {
					// Every fourth sprite ends up to 249 px below the center. The others end up to
					// 299 px above it.
					if (i % 4 == 0) {
						randomMovementX = centerX - random.nextInt(20);
						randomMovementX =
								randomMovementX + random.nextInt(60);
						randomMovementY = centerY + random.nextInt(250);
					} else {
						randomMovementX = centerX + random.nextInt(5);
						randomMovementX =
								randomMovementX - random.nextInt(60);
						randomMovementY = centerY - random.nextInt(300);
					}

					// End x falls anywhere from 0 to twice centerX minus 1.
					randomMovementEndX = random.nextInt(centerX * 2);

					smokeSprite = new Sprite(scaledSmoke, centerX, startY, 0);

					// The start y rises 1 px per outer pass. Duration is 1000 ms plus up to
					// 29·i·j, so at most 1000 + 29·34·24 = 24664 ms.
					translateAnimation =
							new TranslateAnimation(centerX,
									startY - 1.0f * j, randomMovementEndX,
									randomMovementY,
									1000f + random.nextInt(30) * i * j, true);
					smokeSprite.startAnimation(translateAnimation);
					add(smokeSprite);
				}
			}
		}
	}

	/***
	 * This method is used to remove the smoke effect to deep dive when a player
	 * find monster
	 */
	public void removeSmoke() {
		// The layer is cleared only if smoke was added.
		if (!smokeLayerCreateOnlyOnce) {
			clear();
		}
	}

	@Override
	public void onDestroy() {
		removeSmoke();
		super.onDestroy();
	}
}
