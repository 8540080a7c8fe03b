/*
 * Shows a modal dialog at the end of a dive with a fixed speech-bubble message and a single Go
 * Home button. The constructor inflates and scales the layout and wires the button, key and
 * dismiss listeners; show fills in the text and bubble image and displays the dialog. Pressing Go
 * Home marks the active deep-dive event as going home, tells TFDeepDiveManager to stop saving
 * rewards and finish the dive, then cancels the dialog. Its dismiss listener releases the bubble
 * bitmap and nulls the view fields.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.apsalar.ApSalarHandler;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;

public class TFDeepDiveLevelCompletePopup implements View.OnClickListener,
        DialogInterface.OnKeyListener {
    /**
     * Public, and set to null by the dismiss listener.
     */
    public Dialog deepDiveDialog = null;
    private View view = null;
    private RelativeLayout speechdialog = null;
    private Bitmap speechBubbleBitmap = null;
    private Button goHomeButton = null;
    private ImageView speechBubbleImageView = null;
    private TextView speechBubbleTextView = null;
    private TFDeepDiveManager deepDiveManager = null;

    public TFDeepDiveLevelCompletePopup(TFDeepDiveManager deepDiveManager) {
        this.deepDiveManager = deepDiveManager;
        deepDiveDialog = new Dialog(BaseActivity.getContext(),
                R.style.Transparent);
        LayoutInflater vi = (LayoutInflater) BaseActivity.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view fields are found and the button wired only when an inflater is returned.
        if (vi != null) {
            view = vi.inflate(R.layout.deepdive_levelcomplete_popup,
                    (ViewGroup) (((Activity) BaseActivity.getContext())
                            .findViewById(R.layout.deep_dive_main)));
            final ViewFactory viewFactory = ViewFactory.getInstance();
            viewFactory.scaleView(view);

            goHomeButton = (Button) view.findViewById(R.id.buttonGoHome);

            speechBubbleImageView = (ImageView) view
                    .findViewById(R.id.speechBubble);
            speechBubbleTextView = (TextView) view
                    .findViewById(R.id.speechBubbleText);
            speechdialog = (RelativeLayout) view.findViewById(R.id.speechdialog);
            GameUIManager gameUIManager = new GameUIManager();
            gameUIManager.setTypeFace(speechBubbleTextView, 0);

            // The bubble image starts empty; show supplies the bitmap.
            speechBubbleImageView.setImageBitmap(null);
            TextureManager.getInstance().unRegisterBitmap(speechBubbleBitmap);


            goHomeButton.setOnClickListener(this);
        }


        deepDiveDialog.setContentView(view);
        deepDiveDialog.setOnKeyListener(this);
        deepDiveDialog.setOnDismissListener(onDismissListener);
    }

    /**
     * Works only before the dialog is dismissed: onDismiss nulls goHomeButton and deepDiveDialog,
     * so a dismissed popup cannot be shown again and a new instance is needed.
     */
    public void show(int fishDirection) {

        TapFishUtil.callSystemGCAndFinalization();


        goHomeButton.setText("Go Home");

        // -1 puts the speech bubble on the right; any other value centres it.
        if (fishDirection == -1) {
            speechdialog.setGravity(Gravity.RIGHT);
        } else {
            speechdialog.setGravity(Gravity.CENTER);
        }

        speechBubbleTextView
                .setText("We can't hold anymore.\nTime to get out of here.");


        speechBubbleBitmap = TextureManager.getInstance().getBitmap(
                "submarinespeechbubble_2");


        // The image is set only for a present, unrecycled bitmap; otherwise the bubble stays blank
        // while the text still shows.
        if (speechBubbleImageView != null && speechBubbleBitmap != null
                && !speechBubbleBitmap.isRecycled()) {
            speechBubbleImageView.setImageBitmap(speechBubbleBitmap);

        }
        deepDiveDialog.show();

        GameUIManager gameUIManager = new GameUIManager();
        gameUIManager.setTypeFace(goHomeButton);
    }

    public void cancelPopup() {
        // deepDiveDialog is null after dismissal, so a later cancel does nothing.
        if (deepDiveDialog != null)
            deepDiveDialog.cancel();
    }

    /**
     * Called here only with true, on dismiss, to make the button clickable again.
     */
    private void actionOnUI(boolean enable) {
        goHomeButton.setClickable(enable);
    }

    @Override
    public void onClick(View v) {
       // The analytics session is stopped only when the current context is the deep-dive activity.
       if(BaseActivity.getContext() instanceof TFDeepDiveActivity){
           ApSalarHandler.stopApSalar(BaseActivity.getContext());
           GapiLog.i("FLURRY", "Stoping in deepDive due to complete dive with activity " + BaseActivity.getContext());
       }

        EventHandler handler = EventHandler.getInstance();
        // Only event version 4 is treated as a deep-dive event; its active event is cast to
        // DeepDiveEvent and flagged as going home.
        if(handler!=null && handler.getEventVersion() == 4){
        	DeepDiveEvent deepDive = (DeepDiveEvent)handler.getActiveEvent();

            if(deepDive!=null){
                deepDive.setIsGoingHome(true);
            }
        }

        // Reward saving is stopped before the dive is marked complete, and the popup flag is
        // cleared on the manager.
        deepDiveManager.setDontAddRewardsToDBAnyMore(true);
        deepDiveManager.setDiveComplete();

        deepDiveManager.setShowPopup(false);

        if (deepDiveDialog != null) {
            // Cancelling a Dialog also dismisses it, which runs onDismissListener and its cleanup.
            deepDiveDialog.cancel();
        }
    }

    /**
     * Runs after any dismissal; it unregisters the bubble bitmap and drops the references to the
     * views and the dialog, so this instance holds none of them once closed.
     */
    DialogInterface.OnDismissListener onDismissListener = new Dialog.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {


            TapFishUtil.callSystemGCAndFinalization();
            actionOnUI(true);
            speechBubbleImageView.setImageBitmap(null);
            TextureManager.getInstance().unRegisterBitmap(
                    speechBubbleBitmap);
            speechBubbleImageView = null;
            speechBubbleTextView = null;
            deepDiveDialog = null;
            speechBubbleBitmap = null;

            goHomeButton = null;

            view = null;
        }
    };

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes back, search and menu, so they do not close the dialog; Go Home
        // is the only way out. Other keys return false and are handled as usual.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return false;
    }

}
