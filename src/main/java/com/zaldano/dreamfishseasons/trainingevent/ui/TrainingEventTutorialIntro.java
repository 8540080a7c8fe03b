/*
 * Shows a modal intro dialog built from an inflated layout and, when its OK button is pressed,
 * closes it and calls the listener given to show. The constructor does all the view lookup, font
 * setup and listener wiring; if no inflater or view is available the dialog is never built and
 * show does nothing. The OK button is re-enabled each time the dialog is shown and when it is
 * dismissed. Back, menu and search keys are consumed, so OK is the only button path that reaches
 * the listener.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

public class TrainingEventTutorialIntro implements View.OnClickListener, DialogInterface.OnKeyListener,
        DialogInterface.OnDismissListener {
    private Dialog dialog = null;
    private View view = null;
    private DialogNotificationListener dialogListener = null;
    private Button okButton = null;
    private TextView hireAProText = null;
    private TextView guaranteeText = null;
    private TextView selfTrainingText = null;
    private TextView orText = null;
    private TextView proTrainingText = null;

    public TrainingEventTutorialIntro() {
        LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater or an inflated view, the dialog and all the fields stay null.
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.trainingevent_trainingmethod_intro,
                    (ViewGroup) TapFishActivity.getActivity().findViewById(
                            R.layout.game));
            if (view != null) {
                hireAProText = (TextView) view.findViewById(R.id.hireAProText);
                guaranteeText = (TextView) view.findViewById(R.id.guaranteeText);
                selfTrainingText = (TextView) view.findViewById(R.id.selfTrainingText);
                orText = (TextView) view.findViewById(R.id.orText);
                proTrainingText = (TextView) view.findViewById(R.id.proTrainingText);
                okButton = (Button) view
                        .findViewById(R.id.okButton);
                okButton.setOnClickListener(this);
                new GameUIManager().setTypeFace(hireAProText);
                new GameUIManager().setTypeFace(guaranteeText);
                new GameUIManager().setTypeFace(selfTrainingText);
                new GameUIManager().setTypeFace(orText);
                new GameUIManager().setTypeFace(proTrainingText);
                new GameUIManager().setTypeFace(okButton);
                dialog = new Dialog(BaseActivity.getContext(), R.style.LigthGrey);
                dialog.setContentView(view);
                dialog.setOnKeyListener(this);
                dialog.setOnDismissListener(this);
            }
        }
    }

    public void show(DialogNotificationListener dialogListener) {
        // A garbage collection and finalization pass runs before the dialog opens.
        TapFishUtil.callSystemGCAndFinalization();
        if (view != null) {
            // The button is enabled and the listener stored before the dialog appears, so the
            // first tap is acted on.
            actionOnUI(true);
            this.dialogListener = dialogListener;
            dialog.show();
        }
    }

    public void hide() {
        dialog.cancel();
    }

    @Override
    public void onClick(View v) {
        // Disabling the button first stops a second tap from repeating the action; the dialog is
        // closed before onOk so the listener can open the next popup without this one on top.
        actionOnUI(false);
        int id = v.getId();
        switch (id) {
            case R.id.okButton:
                hide();
                if (dialogListener != null)
                    dialogListener.onOk();
                break;
            default:
                actionOnUI(true);
                break;
        }
    }

    private void actionOnUI(boolean enable) {
        if (okButton != null)
            okButton.setEnabled(enable);
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        // Returning true consumes these three keys so they neither close the dialog nor reach the
        // activity; all other keys get default handling.
        return keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_SEARCH;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Re-enabling on dismiss leaves the button usable if the same instance is shown again.
        actionOnUI(true);
    }

}
