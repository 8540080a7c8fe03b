package com.zaldano.dreamfishseasons.folklore;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.CountDownTimer;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.decoration.Decoration;

/**
 * 
 * This class is for creating a decoration for traveller character.
 * 
 *
 */
public class Traveller extends Decoration {
    
    // x coordinate of pop-up position where it should be displayed in tank layer.
    private int positionX;
    // y coordinate of pop-up position where it should be displayed in tank layer.
    private int positionY;
    // pop-up image that contains background of text message
    private Bitmap desiredBitmap;
    // text drawn inside the pop-up
    private String displayText;
    // this will decide if pop-up needs to be drawn or not
    private boolean isShowing = false;
    // dialog opened on this decoration; no pop-up is drawn while it is showing
    private Dialog dialog = null;
    // timer to be used to display tap me text on this decoration
    private CountDownTimer timer = null;
    // bubble image used to determine the pop-up position
    private Bitmap bubbleBitmap;

    /**
     * 
     * @param item
     * @param x
     *            x coordinate of where this decoration should be displayed in given
     *            tank.
     * @param y
     *            y coordinate of where this decoration should be displayed in given
     *            tank.
     * @param zIndex
     *            the z-index at which this decoration should be displayed in tank.
     */
    public Traveller(StoreVirtualItem item, float x, float y, int zIndex) {
        // Decorations created through this constructor pass true as the last argument, as the copy
        // constructor does.
        super(item, x, y, zIndex, true);

    }

    /**
     * Copies item, position and z-index from an existing decoration. The copy keeps no touch
     * listener and starts on its normal bitmap.
     */
    public Traveller(Decoration dec) {
        super(dec.getVirtualItem(), dec.getX(), dec.getY(), dec.getZIndex(), true);
        setTouchListener(null);
        // setTouchListener to null so that resetAllPopUpFromTank Method not to
        // effect the pop-up drawing
        setNormalBitmap();
    }

    /**
     * Shows the pop-up and switches its text to "Tap Me!" once the given time has passed.
     * 
     * @param timeToShowMsg
     */
    public void showPopup(long timeToShowMsg) {
        // Set before the timer starts, so the pop-up is drawn with its current text while the
        // timer runs.
        isShowing = true;
        // Any earlier timer is cancelled so that only one pending switch to "Tap Me!" exists at a
        // time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //create count down timer to show tap me text on decoration 
        timer = new CountDownTimer(timeToShowMsg, timeToShowMsg) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Until this runs, the text given to setDisplayMessage is drawn.
                displayText = "Tap Me!";
            }
        }.start();
    }

    /**
     * To show tut helper pop-up on a decoration or fish
     */
    public void showPopup() {
        isShowing = true;
    }

    /**
     * To set dialog object that is opened on this decoration or fish.
     */
    public void setDialog(Dialog pDialog) {
        this.dialog = pDialog;
    }

    /**
     * To hide tut helper pop-up from drawn on decoration or fish.
     */
    public void hidePopup() {
        isShowing = false;
    }

    /**
     * @param pText
     *            text to show in the pop-up
     */
    public void setDisplayMessage(String pText) {
        displayText = pText;
    }

    /**
     * *This method is used for drawing, also any other drawing jobs which is
     * needed should be done inside this..
     * 
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        super.onDraw(canvas);
        if (isShowing) {//If the show pop-up flag is set true, display popup on the decoration
            // The canvas must be restored before returning, or the save made above would stay
            // unbalanced.
            if (dialog != null && dialog.isShowing()) {
                //Check if dialog object is set and it is showing,
                //then return as we do not need to show pop-up when dialog is opened on screen
                canvas.restore();
                return;
            }
            int width = currentBitmap.getWidth() / 2;
            int height = currentBitmap.getHeight() / 2;
            //Set the position of pop-up
            positionX = (int) (getCurrentX() + width * scaleX - 60);
            positionY = (int) (getCurrentY() - height * scaleY - 60);
            drawTapMePopUpOnTutorialFish(canvas);
        }
        canvas.restore();
    }

    /**
     * Draws the speech bubble with the display text above this decoration.
     * 
     * @param aCanvas
     */
    private void drawTapMePopUpOnTutorialFish(Canvas aCanvas) {
        // Both textures are fetched once on first draw and then reused.
        if (bubbleBitmap == null) {
            bubbleBitmap = TextureManager.getInstance().getBitmap("bubblefisheventbubble");
        }
        if (desiredBitmap == null) {
            desiredBitmap = TextureManager.getInstance().getBitmap("small_speech_bubble_traveller");
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setTypeface(new GameUIManager().getFontTypeFace());
        Point point = null;

        int direction = getDirection();

        point = new GameUIManager().deteminePositionOfPopUpWithScaling(6, desiredBitmap.getHeight(),
                desiredBitmap.getWidth(), bubbleBitmap, positionX, positionY, direction,true);

        // Scaling about the pop-up point keeps its top-left corner fixed. The save/restore in
        // onDraw undoes this scale afterwards.
        aCanvas.scale(GameUIManager.getAspectRatioX() * 1.0f, GameUIManager.getAspectRatioY() * 1.0f, point.x, point.y);
        aCanvas.drawBitmap(desiredBitmap, point.x, point.y, null);
        // Centres the text using an estimate of 6.5 px per character. For a 120 px bubble and "Tap
        // Me!" (7 chars): (120 - 45.5) / 2 = 37.25 px from the left. The baseline sits at the
        // bubble's vertical middle.
        aCanvas.drawText(displayText, point.x + ((desiredBitmap.getWidth() - displayText.length() * 6.5f) / 2f),
                point.y + desiredBitmap.getHeight() / 2, paint);
    }
}
