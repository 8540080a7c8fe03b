/*
 * Shows one reusable confirmation dialog, built from a layout with a message, a bold title, and
 * Ok, Cancel and close buttons, and routes button presses and dismissal to the caller's
 * DialogNotificationListener. One shared instance is kept, and getInstance rebuilds it when the
 * dialog's base context is no longer the current BaseActivity context. While the dialog is up,
 * further show or showYellowTextDialog requests are queued in order, and the dismiss listener
 * replays the oldest one with the styling of the method that queued it. Showing disables game
 * operations on a TapFishBaseActivity and sets a PopUpManager flag; hide and dismissal re-enable
 * operations unless a welcome popup, a DeepDiveTalkingPopUpBig or the neighbor view is active.
 */
package com.zaldano.dreamfishseasons.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.DialogNotificationObject;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUpBig;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;

import java.util.ArrayList;

public class DialogManager implements View.OnClickListener {

    // Instance of this manager class
    private static DialogManager dialogManager = null;

    // Dialog object
    private Dialog dialog = null;
    // Inflater view object
    private View view = null;
    // TextView object to show main text
    public TextView message = null;
    /**
     * Bold title line; it is hidden (GONE) whenever a show call passes a null or empty title.
     */
    private TextView messageBold = null;
    // Buttons of the show dialog
    public Button okButton = null, cancelButton = null, close = null;
    /**
     * Reset to false by each show call and set by onClick, so they describe only the dialog
     * currently or most recently shown.
     */
    public boolean isOkPressed = false, isCancelPressed = false;
    // Listener object
    private DialogNotificationListener dialogNotification = null;
    // Array of dialog notification objects which saves all info about the
    // dialog shown
    // if dialog box is showing, then this saves the dialogs
    // which are requested to be shown; the first pending one is shown
    // once the dialog box is dismissed
    private ArrayList<DialogNotificationObject> notificationsList = null;
    // Queued requests that came from showYellowTextDialog
    private ArrayList<DialogNotificationObject> yellowNotifications = new ArrayList<DialogNotificationObject>();
    // Listener of the dialog closed by hide(), kept until its dismiss event runs
    private DialogNotificationListener dismissedNotification = null;
    /**
     * True only between a hide() that found the dialog showing and the next onDismiss. If
     * dialogNotification is replaced in that window, the hidden dialog's listener still gets
     * onDismiss.
     */
    private boolean dismissCaptured = false;

    // Called the constructor to create the dialog, get access to all the
    // buttons and TextView and also sets the global listener
    private DialogManager() {
        // FIFO queue: index 0 is the next request replayed when the dialog is dismissed.
        notificationsList = new ArrayList();
        // Inflated without a parent because the Dialog itself becomes the container via
        // setContentView.
        view = ((LayoutInflater) BaseActivity.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_yes, null);
        // Built on the current BaseActivity context; getInstance later compares this dialog's base
        // context with the current one to detect an activity change.
        dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
        dialog.setContentView(view);
        // dismissListener is an instance field initializer, so it is already assigned when this
        // constructor body runs.
        dialog.setOnDismissListener(dismissListener);
        okButton = (Button) dialog.findViewById(R.id.OkButton);
        cancelButton = (Button) dialog.findViewById(R.id.CancelButton);
        close = (Button) dialog.findViewById(R.id.dialog_yes_closeBtn);
        message = (TextView) dialog.findViewById(R.id.MessageText);
        messageBold = (TextView) dialog.findViewById(R.id.MessageBold);
        if (message != null)
            message.setText("");
        if (messageBold != null)
            messageBold.setText("");
        if (close != null)
            close.setOnClickListener(this);
        if (okButton != null)
            okButton.setOnClickListener(this);
        if (cancelButton != null)
            cancelButton.setOnClickListener(this);
		// Message size 16 holds only until a non-empty message is shown: show sets 18dip and
		// showYellowTextDialog sets 20.
		new GameUIManager().setTypeFace(messageBold, 18);
		new GameUIManager().setTypeFace(message, 16);
		new GameUIManager().setStandardButton(okButton, R.layout.button_pressed);
		new GameUIManager().setStandardButton(cancelButton, R.layout.button_pressed);
    }

    // Returns an instance to this class which should be used to call any other
    // method
    public static DialogManager getInstance() {

        // Rebuilds when there is no instance or the activity changed. Requests queued on the old
        // instance are not carried over to the new one.
        if (dialogManager == null
                || ((ContextWrapper) dialogManager
                .dialog.getContext()).getBaseContext() != BaseActivity
                .getContext()) {

            dialogManager = new DialogManager();
        }

        return dialogManager;
    }

    // Check if dialog is showing or not
    public boolean isShowing() {
        if (dialog != null && dialog.isShowing())
            return true;
        return false;
    }

    // Shows the dialog box by setting all the text and button properties
    // and also checks if dialog box is already shown then it queues the
    // request and saves it as DialogNotificationObject in notificationsList
    public void show(String message, String messageBold, String okButtonText,
                     String cancelButtonText, boolean showOK, boolean showCancel,
                     DialogNotificationListener dLn) {
        // With no context or a finishing activity the request is dropped entirely, not queued.
        if (BaseActivity.getContext() != null && !((Activity) BaseActivity.getContext()).isFinishing()) {
            // A showing dialog, and also a null dialog, sends the request to the queue instead.
            if (dialog != null && !dialog.isShowing()) {
                // The close button is hidden on every show; showCloseBtn must be called after show
                // to reveal it.
                close.setVisibility(view.GONE);
                if(BaseActivity.getContext() instanceof TapFishBaseActivity)
					((TapFishBaseActivity) BaseActivity.getContext()).DisableAllOperations();
                this.message.setGravity(Gravity.CENTER_HORIZONTAL);
                isOkPressed = false;
                isCancelPressed = false;
                // A null or empty message clears the text but leaves the colour and size from the
                // previous call.
                if (message != null && !message.equalsIgnoreCase(""))

                {
                    this.message.setText(message);
					// Resets to white because a yellow dialog may have been shown last on this
					// same TextView.
					this.message.setTextColor(Color.WHITE);
					this.message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
                else
                    this.message.setText("");
                if (messageBold != null && !messageBold.equalsIgnoreCase(""))

                {
                    this.messageBold.setVisibility(view.VISIBLE);
                    this.messageBold.setText(messageBold);
                    this.messageBold.setGravity(Gravity.CENTER_HORIZONTAL);
                } else

                    this.messageBold.setVisibility(view.GONE);
                // For example, null or "" gives the default label "Ok"; Cancel below falls back to
                // "Cancel" the same way.
                if (okButtonText != null && !okButtonText.equalsIgnoreCase(""))

                    okButton.setText(okButtonText);

                else
                    okButton.setText("Ok");
                if (cancelButtonText != null
                        && !cancelButtonText.equalsIgnoreCase(""))

                    cancelButton.setText(cancelButtonText);

                else
                    cancelButton.setText("Cancel");
                // Visibility is set on every call because the same Button objects are reused
                // across all dialogs.
                if (showCancel)
                    cancelButton.setVisibility(View.VISIBLE);
                else
                    cancelButton.setVisibility(View.GONE);
                if (showOK)
                    okButton.setVisibility(View.VISIBLE);
                else
                    okButton.setVisibility(View.GONE);
                // Stored so that onClick and the dismiss listener reach this caller's listener.
                dialogNotification = dLn;
                dialog.show();
				// Only hide clears this flag; the dismiss listener does not.
				PopUpManager.getInstance().isDialogManagerShowing = true;
            } else {
                // Only text, visibility and listener are stored; entries queued by
                // showYellowTextDialog are tracked separately and replayed through it.
                DialogNotificationObject dno = new DialogNotificationObject(
                        message, messageBold, okButtonText, cancelButtonText,
                        showOK, showCancel, dLn);
                // For example, with A showing, requests B then C are queued; dismissing A shows B,
                // and dismissing B shows C.
                notificationsList.add(dno);
            }
            TapFishUtil.callSystemGCAndFinalization();
        }
    }

    // On dismissing the dialog box, if any request is pending, it shows it
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        public void onDismiss(DialogInterface dialog) {

            // Re-enabled here because onClick disables both buttons on any press.
            okButton.setEnabled(true);
            cancelButton.setEnabled(true);
            // Prefers the listener captured by hide(), otherwise the current one; the capture is
            // cleared before the callback runs.
            DialogNotificationListener dismissed = dismissCaptured ? dismissedNotification : dialogNotification;
            dismissCaptured = false;
            dismissedNotification = null;
            if (dismissed != null) {
                dismissed.onDismiss();
            }
            if (notificationsList != null
                    && notificationsList.size() > 0) {
                DialogNotificationObject dNo = notificationsList
                        .get(0);
                // Removed before replay so the same entry is not shown again on the next dismiss.
                notificationsList.remove(0);
                // An entry found in yellowNotifications is removed from it too and replayed with
                // the yellow style; others go through show.
                if (yellowNotifications.remove(dNo))
                    showYellowTextDialog(dNo.message, dNo.title, dNo.okBtnText,
                            dNo.cancelBtnText, dNo.showOkBtn,
                            dNo.showCancelBtn, dNo.dialogNotification);
                else
                show(dNo.message, dNo.title, dNo.okBtnText,
                        dNo.cancelBtnText, dNo.showOkBtn,
                        dNo.showCancelBtn, dNo.dialogNotification);
            }
			// Runs after any replay above, and only when the current context is a TapFishActivity.
			if (BaseActivity.getContext() instanceof TapFishActivity) {
				if (SocialManager.getInstance().neighborShowing) {
					SocialManager.getInstance().EnableNeighborOperations();
				} else if(!PopUpManager.getInstance().isWelocmePopShowing && (Activity)BaseActivity.getContext() != null && !PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUpBig.class) && BaseActivity.getContext() instanceof TapFishBaseActivity) {
					((TapFishBaseActivity) BaseActivity.getContext()).EnableAllOperations();
				}
			}
        }
    };

    /**
     * Takes effect only until the next show call, which hides the close button again.
     */
    public void showCloseBtn() {
        if (close != null) {
            close.setVisibility(View.VISIBLE);
        }

    }

    public void onClick(View v) {

        // Stays 0 for non-Button views and matches no case, though both buttons are still
        // disabled.
        int id = 0;
        if (v instanceof Button)
            id = ((Button) v).getId();
        // Blocks repeated presses until onDismiss re-enables the buttons. onClick itself never
        // dismisses the dialog.
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        switch (id) {
            case R.id.OkButton:
                isOkPressed = true;
                if (dialogNotification != null) {

                    dialogNotification.onOk();

                }

                break;
            // The close button sets neither pressed flag.
            case R.id.dialog_yes_closeBtn:
                if (dialogNotification != null) {

                    dialogNotification.onClose();

                }
                break;

            case R.id.CancelButton:
                isCancelPressed = true;
                if (dialogNotification != null)
                    dialogNotification.onCancel();

                break;
        }
    }

    // Hides the current dialog box
    public void hide() {
        if (dialog != null) {
            // Captures only when showing, so hiding an already hidden dialog does not arm a
            // capture for some later dismiss.
            if (dialog.isShowing()) {
                dismissedNotification = dialogNotification;
                dismissCaptured = true;
            }
            dialog.dismiss();
        }
		// Prompts the tutorial bubble after every hide while the tutorial is incomplete, whether
		// or not a dialog was shown.
		if(!TutorialController.getInstance().isTutorialComplete()){
			TutorialController.getInstance().fishBubbleMessage();
		}
		      // Cleared even if no dialog was showing.
		      PopUpManager.getInstance().isDialogManagerShowing = false;

		if(!PopUpManager.getInstance().isWelocmePopShowing && (Activity)BaseActivity.getContext() != null && !PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUpBig.class) && BaseActivity.getContext() instanceof TapFishBaseActivity)
		((TapFishBaseActivity) BaseActivity.getContext()).EnableAllOperations();


        // Runs on every hide, as it does after each show request.
        TapFishUtil.callSystemGCAndFinalization();



    }

    // Cancels or removes the dialog object
    public void onDestroy() {
        try {
            // The static reference is cleared first, so the next getInstance builds a fresh
            // manager and dialog.
            dialogManager = null;
            if (dialog != null && dialog.isShowing()) {
                // Only a showing dialog is cancelled; cancelling goes through dismissal, so the
                // dismiss listener is invoked.
                dialog.cancel();
            }
            dialog = null;
        } catch (Exception e) {
            GapiLog.e("DialogManager", e);
        }
    }

    /**
     * Does nothing when no instance exists.
     */
    public static void destroy() {
        if (dialogManager != null)
            dialogManager.onDestroy();
    }

    /**
     * Same result as isShowing: false when the dialog is null.
     */
    public boolean getisDialogShowing() {
        boolean returnvalue = false;

        if (dialog != null)

            returnvalue = dialog.isShowing();

        return returnvalue;

    }

    public TextView getMessage() {

        return message;
    }
	/**
	 * Same flow as show, except that the message is yellow at size 20 and queued requests are also
	 * recorded in yellowNotifications.
	 */
	public void showYellowTextDialog(String message, String messageBold,
									 String okButtonText, String cancelButtonText, boolean showOK, boolean showCancel,
									 DialogNotificationListener dLn) {
		if (BaseActivity.getContext() != null && !((Activity) BaseActivity.getContext()).isFinishing()) {
			if (dialog != null && !dialog.isShowing()) {
				close.setVisibility(view.GONE);
				if(BaseActivity.getContext() instanceof TapFishBaseActivity)
					((TapFishBaseActivity) BaseActivity.getContext()).DisableAllOperations();
				this.message.setGravity(Gravity.CENTER_HORIZONTAL);
				isOkPressed = false;
				isCancelPressed = false;
				if (message != null && !message.equalsIgnoreCase(""))

				{
					this.message.setText(message);
					// The single-argument setTextSize uses sp units, unlike the dip size set in
					// show.
					this.message.setTextSize(20);
					this.message.setTextColor(Color.YELLOW);
				}
				else
					this.message.setText("");
				if (messageBold != null && !messageBold.equalsIgnoreCase(""))

				{
					this.messageBold.setVisibility(view.VISIBLE);
					this.messageBold.setText(messageBold);
					this.messageBold.setGravity(Gravity.CENTER_HORIZONTAL);
				} else

					this.messageBold.setVisibility(view.GONE);
				if (okButtonText != null && !okButtonText.equalsIgnoreCase(""))

					okButton.setText(okButtonText);

				else
					okButton.setText("Ok");
				if (cancelButtonText != null
						&& !cancelButtonText.equalsIgnoreCase(""))

					cancelButton.setText(cancelButtonText);

				else
					cancelButton.setText("Cancel");
				if (showCancel)
					cancelButton.setVisibility(View.VISIBLE);
				else
					cancelButton.setVisibility(View.GONE);
				if (showOK)
					okButton.setVisibility(View.VISIBLE);
				else
					okButton.setVisibility(View.GONE);
				dialogNotification = dLn;
				dialog.show();
				PopUpManager.getInstance().isDialogManagerShowing = true;
			} else {
				DialogNotificationObject dno = new DialogNotificationObject(
						message, messageBold, okButtonText, cancelButtonText,
						showOK, showCancel, dLn);
				notificationsList.add(dno);
				// The same object goes into both lists, so the dismiss listener can match it by
				// removal and replay it in yellow.
				yellowNotifications.add(dno);
			}
			TapFishUtil.callSystemGCAndFinalization();
		}
	}
}
