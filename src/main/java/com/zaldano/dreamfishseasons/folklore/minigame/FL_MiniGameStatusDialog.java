/*
 * Builds a status popup once and can show it again each time with new text, two pictures and a
 * price. The constructor inflates the layout, wraps it in a transparent Dialog, sets fonts on the
 * header, the go-back button and the price text, and registers this object for clicks, keys and
 * dismissal. show blocks the game's other operations before opening the dialog, and onDismiss
 * enables them again, so the two bracket each display. A button press reports GO_BACK or
 * DEDUCT_PRICE to the listener and then closes the dialog.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

/**
 * Dialog showing a mini game status, letting the player go back or pay the shown price.
 */
public class FL_MiniGameStatusDialog implements View.OnClickListener, DialogInterface.OnKeyListener,
        DialogInterface.OnDismissListener {

    private Dialog statusDialog = null;
    private View view = null;

    private Button goBackButton = null;
    
    private Button payButton = null;

    private TextView bucksAmount = null;

    private FL_MiniGameDialogListener listener;

    private ImageView travellerImage;
    
    private ImageView obstacleImage;
    
    private TextView message;

    public FL_MiniGameStatusDialog(FL_MiniGameDialogListener listener) {
        this.listener = listener;
        // BaseActivity.getContext() must return an Activity, because it is also cast to Activity
        // for the root lookup; any other Context throws ClassCastException.
        LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        this.view = layoutInflater.inflate(R.layout.minigame_status, (ViewGroup) ((Activity)BaseActivity.getContext()).findViewById(R.layout.game));

        statusDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
        // The content is laid out at a fixed 800 by 480 before the view is passed to ViewFactory's
        // scaleView at the end of the constructor.
        statusDialog.setContentView(view, new RelativeLayout.LayoutParams(800, 480));
        statusDialog.setOnKeyListener(this);
        statusDialog.setOnDismissListener(this);
        
        travellerImage = (ImageView) view.findViewById(R.id.traveller);
        obstacleImage = (ImageView) view.findViewById(R.id.obstacle);
        

        goBackButton = (Button) view.findViewById(R.id.goBack);
        
        payButton = (Button)view.findViewById(R.id.payButton);
        
        message = ((TextView) view.findViewById(R.id.messageText));
        bucksAmount = ((TextView) view.findViewById(R.id.bucks_text));

        new GameUIManager().setTypeFace(goBackButton, Typeface.NORMAL);
        new GameUIManager().setTypeFace((TextView) view.findViewById(R.id.questHeader), Typeface.NORMAL);
        GameUIManager uiManager = new GameUIManager();
        uiManager.setTypeFace(bucksAmount);

        goBackButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

        ViewFactory.getInstance().scaleView(view);

    }

    public void show(String message, Bitmap travellerImage, Bitmap obstacleImage, int price) {
        TapFishUtil.callSystemGCAndFinalization();
        // Operations are disabled only when an activity is available; onDismiss makes the same
        // check before enabling them again.
        if(TapFishBaseActivity.getActivity() != null)
        TapFishBaseActivity.getActivity().DisableAllOperations();

        this.message.setText(message);

        // The price is shown as plain decimal text, so 25 becomes "25".
        bucksAmount.setText("" + price);
        
        this.travellerImage.setBackgroundDrawable(new BitmapDrawable(travellerImage));
        this.obstacleImage.setBackgroundDrawable(new BitmapDrawable(obstacleImage));
        
        statusDialog.show();

    }

    private void hide() {
        if (statusDialog != null) {
            // cancel also dismisses the dialog, so onDismiss runs and the game's operations are
            // enabled again.
            statusDialog.cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(TapFishBaseActivity.getActivity() != null)
        TapFishBaseActivity.getActivity().EnableAllOperations();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every key-down is consumed while the dialog is showing, including Back. Key-up events,
        // and key-downs while the dialog is hidden, fall through and return false.
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            if (statusDialog.isShowing()) {
                return true;
            }
        default:
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener is notified before the dialog closes, so it runs while the dialog is still
        // showing; with no listener, the buttons only close the dialog.
        switch (id) {
        case R.id.goBack:
            if (listener != null) {
                listener.notify(FL_MiniGameDialog.ActionType.GO_BACK);
            }
            hide();
            break;
            
        case R.id.payButton:
            if (listener != null) {
                listener.notify(FL_MiniGameDialog.ActionType.DEDUCT_PRICE);
            }
            hide();
            break;

        default:
            break;
        }
    }

}
