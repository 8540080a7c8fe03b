/*
 * Shows a dialog for renaming the current tank and toggling its lock, then writes the result to
 * the tank, the on-screen name and lock indicator, and the database. The constructor builds the
 * dialog and routes all four clickable views to onClick(). show(Tank) fills in the name and
 * checkbox and opens the dialog; the isLockDialogShown guard makes repeat calls do nothing until
 * hide(). Every close goes through hide(), whose cancel triggers onDismissListener. That listener
 * releases the checkbox textures, nulls all views and removes the instance from PopUpManager.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.tank.Tank;

/**
 * @description Controls the flow of operations for RenameDialog popups.
 */

public class RenameDialogPopup extends TapFishPopUp implements View.OnClickListener {

    private Tank tank = null;
    /**
     * Mirrors the dialog checkbox, not the tank; it is copied into the tank only when OK is
     * pressed.
     */
    public boolean isLocked = false;
    public Dialog renameTankDialog = null;
    public TextView renameTankDialogTankHeading = null;
    public EditText renameTankDialogTankName = null;
    public ImageView renameTankDialogLockImage = null;
    public TextView renameTankDialogLockMessage = null;
    public Button renameTankDialogYesButton = null;
    public Button renameTankDialogNoButton = null;
    public Button closeButton = null;
    /**
     * Re-entry guard: set by show(Tank) and cleared only by hide().
     */
    public boolean isLockDialogShown = false;

    /**
     * @description Constructor - Initializes popup window with corresponding UI components
     */

    public RenameDialogPopup() {

        renameTankDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
        renameTankDialog.setContentView(R.layout.tankdialog);
        renameTankDialog.setOnDismissListener(onDismissListener);
        renameTankDialogTankHeading = (TextView) renameTankDialog.findViewById(R.id.TankHeading);
        renameTankDialogLockMessage = (TextView) renameTankDialog.findViewById(R.id.lockTankMessage);
        renameTankDialogTankName = (EditText) renameTankDialog.findViewById(R.id.TankName);
        renameTankDialogLockImage = (ImageView) renameTankDialog.findViewById(R.id.lockImage);
        renameTankDialogYesButton = (Button) renameTankDialog.findViewById(R.id.ButtonOk);
        renameTankDialogNoButton = (Button) renameTankDialog.findViewById(R.id.ButtonCancel);
        closeButton = (Button) renameTankDialog.findViewById(R.id.tankdialog_closeBtn);

        new GameUIManager().setStandardButton(renameTankDialogYesButton, R.layout.button_pressed);
        new GameUIManager().setStandardButton(renameTankDialogNoButton, R.layout.button_pressed);
        new GameUIManager().setTypeFace(renameTankDialogLockMessage, 0);
        new GameUIManager().setTypeFace(renameTankDialogTankHeading, 0);

        renameTankDialogTankName.setCursorVisible(false);
        renameTankDialogYesButton.setOnClickListener(this);
        renameTankDialogNoButton.setOnClickListener(this);
        renameTankDialogLockImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * @description Shows rename dialog popup for given tank
     * @param tank (Tank)
     */

    public void show(Tank tank) {
        if (isLockDialogShown == false) {
            isLockDialogShown = true;
            TapFishUtil.callSystemGCAndFinalization();
            this.tank = tank;
            if (renameTankDialogTankName != null && tank != null) {

                // A null tank name leaves whatever text the field already holds.
                if (tank.getName() != null) {
                    renameTankDialogTankName.setText(tank.getName());
                }
            }

            // Example: a tank with isLocked() == 1 opens with the selected checkbox and isLocked
            // true; any other value opens unchecked with isLocked false. Either way, isLocked
            // changes only while the lock image view exists.
            if (tank.isLocked() == 1) {
                if (renameTankDialogLockImage != null) {
                    renameTankDialogLockImage.setImageBitmap(TextureManager.getInstance().getBitmap("checkboxselected"));
                    isLocked = true;
                }
            } else if (renameTankDialogLockImage != null) {
                renameTankDialogLockImage.setImageBitmap(TextureManager.getInstance().getBitmap("checkboxnormal"));
                isLocked = false;
            }
            if (renameTankDialog != null) {
                renameTankDialog.show();
            }
        }
    }

    /**
     * @description Listener event for lockImage, ButtonOk, ButtonCancel and tankdialog_closeBtn buttons clicks
     * @param view
     */

    public void onClick(View view) {
        // Only Buttons and ImageViews yield an id; any other view keeps 0, which matches no case.
        int id = 0;
        if (view instanceof Button) {
            id = ((Button) view).getId();
        } else if (view instanceof ImageView) {
            id = ((ImageView) view).getId();
        }
        switch (id) {
            case R.id.lockImage: {
                if (isLocked) {
                    if (renameTankDialogLockImage != null) {
                        renameTankDialogLockImage.setImageBitmap(TextureManager.getInstance().getBitmap("checkboxnormal"));
                        isLocked = false;
                    }
                } else {
                    if (renameTankDialogLockImage != null) {
                        renameTankDialogLockImage.setImageBitmap(TextureManager.getInstance().getBitmap("checkboxselected"));
                        isLocked = true;
                    }
                }
                break;
            }
            case R.id.ButtonOk: {
                // The entered name is trimmed. An empty result, such as input of only spaces,
                // keeps the name currently shown on screen and copies it into the tank. The lock
                // choice is stored as 1 or 0 and mirrored by the lock indicator before saving.
                hide();
                String name = renameTankDialogTankName.getText().toString();
                name = name.trim();
                if (name.length() > 0) {
                    tank.setName(name);
                    TapFishActivity.getActivity().getGameAviaryName().setText(name);
                } else {
                    tank.setName(TapFishActivity.getActivity().getGameAviaryName().getText().toString());
                    TapFishActivity.getActivity().getGameAviaryName().setText(tank.getName());
                }
                tank.setLocked((isLocked) ? 1 : 0);
                if (isLocked) {
                    TapFishActivity.getActivity().getLockTank().setVisibility(View.VISIBLE);
                } else {
                    TapFishActivity.getActivity().getLockTank().setVisibility(View.GONE);
                }
                // Saves TankManager's current tank, which is not necessarily the tank field passed
                // to show(Tank).
                TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
                break;
            }
            case R.id.ButtonCancel: {
                hide();
                break;
            }
            case R.id.tankdialog_closeBtn: {
                hide();
                break;
            }
        }

    }

    /**
     * @description Hides the renameDialog popup and cancels dialog
     */

    @Override
    public void hide() {
        // cancel() is called only while the dialog is visible. The two flags below are cleared
        // either way, so show(Tank) can open again.
        if (renameTankDialog != null) {
            if (renameTankDialog.isShowing()) {
                renameTankDialog.cancel();
            }
        }
        PopUpManager.getInstance().isDetailPopupShowing =false;
        isLockDialogShown = false;
    }

    /**
     * @description Dismiss event listener to indicate that the dialog has been dismissed
     */

    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Re-enables game operations, then clears the lock image before destroyAllViews()
            // drops the reference to it.
            TapFishActivity.getActivity().EnableAllOperations();
            renameTankDialogLockImage.setImageBitmap(null);
            TextureManager.getInstance().releaseCachedResource("checkboxnormal");
            TextureManager.getInstance().releaseCachedResource("checkboxselected");
            destroyAllViews();
            PopUpManager.getInstance().removeFromMap(RenameDialogPopup.class);
        }
    };

    /**
     * @description Destroyed; Dialog, HeadingTextView, TankNameEditText, LockImageview,
     * lockTankMesageTextView, okButton, cancelButton, closeButton
     */

    private void destroyAllViews() {
        // With the dialog reference gone, a later show(Tank) sets the guard but has no dialog to
        // open.
        renameTankDialog = null;
        renameTankDialogTankHeading = null;
        renameTankDialogTankName = null;
        renameTankDialogLockImage = null;
        renameTankDialogLockMessage = null;
        renameTankDialogYesButton = null;
        renameTankDialogNoButton = null;
        closeButton = null;
    }

    /**
     * @description Does nothing; use show(Tank) instead
     * @Override
     */

    @Override
    public void show() {

    }
}
