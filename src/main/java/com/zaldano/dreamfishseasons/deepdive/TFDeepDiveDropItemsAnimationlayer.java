/*
 * Drops closed treasure-chest sprites, one for each artifact except the one at indexToRemove, each
 * moving on a TranslateAndRotate animation from the screen centre towards a random point. Only
 * sprites from the first call on the layer get an end listener. A per-call counter tracks how many
 * of them are still running, so the last one to finish releases the chest bitmap and clears the
 * layer. isRewardDropComplete reports that the drop has been started.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Bitmap;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.engine.animation.TranslateAndRotate;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class TFDeepDiveDropItemsAnimationlayer extends Layer {

    /**
     * Horizontal screen centre, fixed when the layer is built.
     */
    private float dropRewardStartingX = 0;

    private boolean isRewardDropComplete = false;

    private boolean addListenerOnlyOnce = true;

    public TFDeepDiveDropItemsAnimationlayer() {
        super();
        dropRewardStartingX = (int) (GameUIManager.screenWidth / 2);
    }

    /**
     * start the animation
     *
     * @param pArtifactsList
     * @param indexToRemove
     */
    public void startRewardDropAnimation(ArrayList<Artifact> pArtifactsList, int indexToRemove, int diveranking) {

        float minXForEndRewardPath = (int) GameUIManager.screenWidth / 3;
        float maxXForEndRewardPath = (int) GameUIManager.screenWidth + 5;

        final Bitmap treasureChest = TextureManager.getInstance().getBitmap("wodden_box_closed");
        // Shifts the start left by half the chest width so the chest is centred; a width of 1280
        // and a chest of 100 give 640 - 50 = 590.
        float startRewardDropX = dropRewardStartingX - (treasureChest.getWidth() / 2);
        float startRewardDropY = diveranking;
        Random random = new Random(System.currentTimeMillis());

        float xEndDropReward = 0;
        Sprite showerSprite = null;
        TranslateAndRotate mosterRewardAnimation = null;
        int rewardRandomSpeed = 0;
        final boolean attachCleanup = addListenerOnlyOnce;
        addListenerOnlyOnce = false;
        // Shared by this call's listeners only, and it counts only the sprites that get a
        // listener.
        final AtomicInteger pendingChests = new AtomicInteger(0);


        for (int i = 0; i < pArtifactsList.size(); i++) {
            if (i != indexToRemove) {
                // End x falls in [0, screenWidth + 18], so a chest may land slightly past the
                // right edge.
                xEndDropReward = random.nextInt(((int) GameUIManager.screenWidth))
                        + random.nextInt(20);

                // Either 1 or 2, giving a 4000 or 8000 ms flight.
                rewardRandomSpeed = random.nextInt(2) + 1;

                showerSprite = new Sprite(treasureChest, startRewardDropX,
                        -50, 0);

                mosterRewardAnimation = new TranslateAndRotate(
                        startRewardDropX,
                        startRewardDropY,
                        xEndDropReward,
                        maxXForEndRewardPath, 4000 * rewardRandomSpeed, 3,
                        true);
                showerSprite.startAnimation(mosterRewardAnimation);


                // The flag is a field, so only the sprites of the first call on this layer get
                // the cleanup listener, which runs when the last of them ends. Later calls add none.
                if (attachCleanup) {
                    pendingChests.incrementAndGet();
                    mosterRewardAnimation
                            .setAnimationListener(new AnimationListener() {
                                @Override
                                public void onStart(AnimationEvent event) {

                                }

                                @Override
                                public void onEnd(AnimationEvent event) {
                                    // With 5 artifacts and indexToRemove 2, four listeners count 4
                                    // down, and the fourth end reaches 0 and runs the cleanup
                                    // once. An indexToRemove outside the list drops every
                                    // artifact.
                                    if (pendingChests.decrementAndGet() == 0) {
                                        TextureManager.getInstance().unRegisterBitmap(
                                                treasureChest);
                                        TFDeepDiveDropItemsAnimationlayer.this.clear();
                                    }
                                }
                            });
                }

                add(showerSprite);
            }
        }

        // Set as soon as the sprites are added, before any animation ends.
        isRewardDropComplete = true;

    }


    public boolean isRewardDropComplete() {
        return isRewardDropComplete;
    }

    /**
     * Left empty: the chest bitmap is released and the layer cleared by the end listener.
     */
    @Override
    public void onDestroy() {

    }
}
