/*
 * Builds and drives one tutorial speech bubble: initialize inflates a layout chosen by the dialog
 * type and either wraps it in a Dialog or, for the touch-transparent type, adds it to a container
 * in the current activity. update or updateType2 then fills in the message and title and reveals
 * one of two glowing buttons, widening the bubble for long texts. show displays it and starts the
 * glow, and dismiss notifies the listener, closes it and clears the views, so each instance is
 * shown once. Two static flags shared by every instance track the exit-confirmation state, which
 * replaces the button with exit and continue buttons and the message with an exit prompt.
 */
package com.zaldano.dreamfishseasons.tutorial.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.tutorial.TutorialUtil;
import com.zaldano.dreamfishseasons.tutorial.handler.EventTutorialListner;

/**
 * Dialog used to create Folklore Tutorial Dialog.
 */
public class FishTutorialDialog
		implements DialogInterface.OnDismissListener, DialogInterface.OnKeyListener, View.OnClickListener {
	/**
	 * The four dialog kinds accepted by the constructor; initialize, show and dismiss switch on
	 * them, and any other value leaves the view unset.
	 */
	public static final byte SIMPLE_DIALOG = 0;
	public static final byte SIMPLE_DIALOG2 = 1;
	public static final byte FLIPPED_DIALOG = 2;
	public static final byte TOUCH_TRANSPARENT_DIALOG = 3;
	private int	dialogType = SIMPLE_DIALOG;

	/**
	 * Receives the player's choice from the exit-confirmation buttons handled in onClick.
	 */
	public interface ExitTutorialCallback {
		void onExit();

		void onContinue();
	}

	/**
	 * The inflated content, null again once onDestroy runs; most methods do nothing when it is
	 * null.
	 */
	private View				view					= null;
	private TextView			messageText				= null;
	private Button				tutorialButton			= null;
	private Button				tutorialButton2;
	private ImageView			glowingImage			= null;
	private ImageView			glowingImage2;
	private RelativeLayout		buttonLayout			= null;
	/**
	 * Told of onStart when shown and of onFinish on the first dismiss, after which it is cleared.
	 */
	private EventTutorialListner	listener			= null;
	/**
	 * Taken from the glow image's background by update or updateType2, started in show and stopped
	 * in dismiss.
	 */
	private AnimationDrawable	tutorialButtonAnimation	= null;
	/* Dialog used for showing the tutorials */
	private Dialog				dialog;
	private ExitTutorialCallback	tutorialExitCallback;
	/**
	 * Static, so one exit bubble is tracked across all instances; set by showTutorialExitBubble
	 * and cleared by the exit and continue buttons.
	 */
	private static boolean		exitTutorialBubbleShowing	= false;
	private RelativeLayout		parentLayout;
	private ImageView			exitButton;
	/**
	 * Static flag for the exit prompt reached through switchBetweenTapathaOrNormal; true while the
	 * prompt is in place of the normal content.
	 */
	private static boolean		exitTutorialBubbleShowingSwiped	= false;
	private RelativeLayout      bubbleImage,fishImage;
	private TextView            messageTextTitle;
	/**
	 * Last message passed to update or updateType2, restored when the exit prompt is switched off.
	 */
	private CharSequence        actuatlText;
	/**
	 * Constructor
	 * 
	 * @param listener
	 *            event tutorial listener
	 * @param dialogType
	 *            type of the dialog which is going to show
	 */
	public FishTutorialDialog(EventTutorialListner listener, int dialogType) {
		// Stored as an int although the constants are bytes; it is compared against them in each
		// switch.
		this.dialogType = dialogType;
		this.listener = listener;
	}

	/**
	 * Initializes the tutorials dialog.
	 */
	public void initialize() {

		// Requires the activity context to be available and to be an Activity, since the types
		// below cast it.
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		if (null != layoutInflater) {
			switch (dialogType) {
			case SIMPLE_DIALOG:
			case SIMPLE_DIALOG2:
				// Passes an activity view as the parent so the layout is inflated with
				// parent-aware params, but the view is not attached to it; the Dialog takes it
				// below.
				view = layoutInflater.inflate(
                        R.layout.fish_event_tutorial,
						(ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.game));

				// Scaled before being put into the Dialog so it is sized for the screen.
				ViewFactory.getInstance().scaleView(view);
				// Create the Dialog & setting the scaled view as the Dialog
				// content.
				dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
				dialog.setContentView(view);
				// Changing the window attributes in place sets the enter and exit animation for
				// this Dialog.
				dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
				// Dismissal goes through onDismiss, which clears the views, and keys go through
				// onKey.
				dialog.setOnDismissListener(this);
				dialog.setOnKeyListener(this);
				exitButton = (ImageView) view.findViewById(R.id.tutorial_exitbutton);
				exitButton.setVisibility(View.VISIBLE);
				// The corner exit button clears the swiped flag before toggling, so the toggle
				// always shows the exit prompt.
				exitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitTutorialBubbleShowingSwiped = false;
						switchBetweenTapathaOrNormal();
					}
				});
				break;
			case FLIPPED_DIALOG:
				// The flipped layout gets no exit button wiring and its second button is never
				// looked up, so updateType2 needs one of the other types.
				view = layoutInflater.inflate(R.layout.fish_tutorial_breed_right2left_dialog, null);

				ViewFactory.getInstance().scaleView(view);

				// Create the Dialog & setting the scaled view as the Dialog
				// content.
				dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
				dialog.setContentView(view);
				dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
				dialog.setOnDismissListener(this);
				dialog.setOnKeyListener(this);
				break;
			case TOUCH_TRANSPARENT_DIALOG:
				view = layoutInflater.inflate(R.layout.fish_event_tutorial, null);
				ViewFactory.getInstance().scaleView(view);
				// No Dialog here: the view is added to this container in the activity's own layout
				// and later slid in and out.
				parentLayout = (RelativeLayout) ((Activity) BaseActivity.getContext())
						.findViewById(R.id.FL_tutorialViewContainer);
				parentLayout.addView(view);
				exitButton = (ImageView) view.findViewById(R.id.tutorial_exitbutton);
				exitButton.setVisibility(View.VISIBLE);
				exitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitTutorialBubbleShowingSwiped = false;
						switchBetweenTapathaOrNormal();
					}
				});
				break;
			default:
				break;
			}

            // The bubble and fish layouts are moved by update and updateType2 when the text is
            // long.
            bubbleImage=(RelativeLayout) view.findViewById(R.id.bubbleImage);
            fishImage=(RelativeLayout) view.findViewById(R.id.fishLayout);
			messageText = (TextView) view.findViewById(R.id.tutorial_text);
            messageTextTitle = (TextView) view.findViewById(R.id.tutorial_text_Title);
            new GameUIManager().setTypeFace(messageTextTitle,Typeface.NORMAL);
            // The title stays invisible until a message is set, so an empty title slot does not
            // show.
            messageTextTitle.setVisibility(View.INVISIBLE);
			if (null != messageText) {
				new GameUIManager().setTypeFace(messageText);
			}
			buttonLayout = (RelativeLayout) view.findViewById(R.id.tutorialButtonLayout);
			// The second button belongs only to the non-flipped layouts; it and the whole button
			// row start hidden until an update shows them.
			if (dialogType != FLIPPED_DIALOG) {
				// The second button and its glow stay hidden until updateType2
				tutorialButton2 = (Button) view.findViewById(R.id.tutorial_button2);
				glowingImage2 = (ImageView) view.findViewById(R.id.glowingbutton2);
				tutorialButton2.setVisibility(View.GONE);
				glowingImage2.setVisibility(View.GONE);

				buttonLayout.setVisibility(View.GONE);
				glowingImage2.setBackgroundResource(R.anim.glowbutton);
			}
			tutorialButton = (Button) view.findViewById(R.id.tutorial_button);
			glowingImage = (ImageView) view.findViewById(R.id.glowingbutton);

			// The glow is hidden until update shows the button; its background is an animation
			// that show starts.
			glowingImage.setVisibility(View.GONE);
			glowingImage.setBackgroundResource(R.anim.glowbutton);
		}
		// Runs after the switch so the view it edits is already inflated.
		adjustLayouts();
	}

    /**
     * These layouts have same heights
     */
	private void adjustLayouts()
	{
		// The new params drop any rules from the layout file and give the text block full width
		// and a height that follows its text.
		RelativeLayout tutorialTextLayout = (RelativeLayout) view.findViewById(R.id.tutorialTextLayout);
	   
		tutorialTextLayout.setLayoutParams(new  RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout tutorialButtonLayout = (RelativeLayout) view
				.findViewById(R.id.tutorialButtonLayout);
		// Each button row gets full width, the height of the first button row, and sits directly
		// below the text block.
		RelativeLayout.LayoutParams tutorialButtonLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, tutorialButtonLayout.getLayoutParams().height);

		tutorialButtonLayoutParam.addRule(RelativeLayout.BELOW, R.id.tutorialTextLayout);
		tutorialButtonLayout.setLayoutParams(tutorialButtonLayoutParam);

		RelativeLayout tutorialButtonLayout2 = (RelativeLayout) view
				.findViewById(R.id.tutorialButtonLayout2);
		// Uses the first row's height on purpose so all three rows match.
		RelativeLayout.LayoutParams tutorialButtonLayout2Param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, tutorialButtonLayout.getLayoutParams().height);

		tutorialButtonLayout2Param.addRule(RelativeLayout.BELOW, R.id.tutorialTextLayout);
		tutorialButtonLayout2.setLayoutParams(tutorialButtonLayout2Param);

		// This row holds the exit and continue buttons shown by the exit prompt.
		RelativeLayout tutorial_exit_conformation_btn_layout = (RelativeLayout) view
				.findViewById(R.id.tutorial_exit_conformation_btn_layout);

		RelativeLayout.LayoutParams tutorial_exit_conformation_btn_layoutParam = new
				RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, tutorialButtonLayout.getLayoutParams().height);

		tutorial_exit_conformation_btn_layoutParam.addRule(RelativeLayout.BELOW, R.id.tutorialTextLayout);
		tutorial_exit_conformation_btn_layout.setLayoutParams(tutorial_exit_conformation_btn_layoutParam);

	}
	/**
	 * This method updates the dialog to show text messages or buttons.
	 * 
	 * @param msgText
	 *            text message which is going to display
	 * @param btnText
	 *            button text
	 * @param isButtonShown
	 *            to show the button or not
	 * @param titleText
	 *            title text shown above the message
	 */
	public void update(String msgText, String btnText, boolean isButtonShown,String titleText) {
		// msgText must not be null while the message view exists, as its length is read here.
		if (null != messageText) {
			int count = msgText.length();

			int oldlength = 32;
			// Characters per line when the text is spread over four lines
			int currlength = (int) Math.ceil((float) count / 4.0f);
			int extra = currlength - oldlength;
			if (extra > 0) {
                RelativeLayout.LayoutParams bubbleImageParams = (RelativeLayout.LayoutParams) bubbleImage
                        .getLayoutParams();
                RelativeLayout.LayoutParams fishImageParams = (RelativeLayout.LayoutParams) fishImage
                        .getLayoutParams();
                RelativeLayout.LayoutParams txtViewParam = (RelativeLayout.LayoutParams) messageText
				.getLayoutParams();
                RelativeLayout.LayoutParams txtViewTitleParam = (RelativeLayout.LayoutParams) messageTextTitle
                        .getLayoutParams();
                // The growth is extra over 32 of the text width: with a 320-pixel text view and
                // extra 6, the bubble grows by 60 and its left margin drops by 30 so it grows
                // equally both ways; the text width is read here before it grows below.
                bubbleImageParams.width += (int) (extra * ((float) txtViewParam.width / (float) oldlength ));
                bubbleImageParams.leftMargin -= (int) (extra * ((float) txtViewParam.width/ 2f / (float) oldlength )) ;

                // The fish shifts left by half its own width scaled the same way, e.g. a 100-pixel
                // fish with extra 6 moves 9 pixels.
                fishImageParams.leftMargin -= (int) (extra * ((float) fishImageParams.width/ 2f /  (float) oldlength )) ;

				// Params are changed in place and set back, so each call adds to whatever growth
				// an earlier call left.
				txtViewParam.width += (int) (extra * ((float) txtViewParam.width / (float) oldlength ));

                txtViewTitleParam.width += (int) (extra * ((float) txtViewTitleParam.width / (float) oldlength ));
                bubbleImage.setLayoutParams(bubbleImageParams);
                messageText.setLayoutParams(txtViewParam);
                messageTextTitle.setLayoutParams(txtViewTitleParam);
                fishImage.setLayoutParams(fishImageParams);
			}
			messageText.setText(msgText);
            messageTextTitle.setText(titleText);
            messageTextTitle.setVisibility(View.VISIBLE);
		}
		actuatlText = msgText;
		// The button row and glow appear only when a button is asked for and btnText is not null;
		// an empty btnText keeps the button's current label.
		if (isButtonShown) {
			if (btnText != null) {
				if (tutorialButton != null) {
					buttonLayout.setVisibility(View.VISIBLE);
					glowingImage.setVisibility(View.VISIBLE);
					if (!btnText.equals("")) {
						tutorialButton.setText(btnText);
						new GameUIManager().setTypeFace(tutorialButton);
					}
					// Only in this branch is the animation picked up, so show starts the glow only
					// when the button is visible.
					tutorialButtonAnimation = (AnimationDrawable) glowingImage.getBackground();
				}
			}
		}

		// Reads tutorialButton even when nothing above was shown; the click closes the bubble and
		// re-enables the folklore activity's tutorial exit button, so the current activity must be
		// that activity.
		tutorialButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
				TapFishFolkloreActivity tapFishFolkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity
						.getActivity();
				tapFishFolkloreActivity.getTutorialExitButton().setClickable(true);
			}
		});

	}

	/*
	 * Shows the Dialog on the screen.
	 */
	public void show() {
		// Nothing is shown while the dialog manager reports another dialog on screen;
		// listener.onStart is then not called either.
		if (DialogManager.getInstance().isShowing()) {
			Log.i("TutorialDialog", "Dialog showing unsuccesful !!!");
			return;
		}
		if (view != null) {
			switch (dialogType) {
			case SIMPLE_DIALOG:
			case SIMPLE_DIALOG2:
			case FLIPPED_DIALOG:
				// All three Dialog-based types are shown the same way; the touch-transparent one
				// slides its view in.
				dialog.show();
				break;
			case TOUCH_TRANSPARENT_DIALOG:
				viewMoveIn();
				break;
			default:
				break;
			}
			if (listener != null) {
				listener.onStart();
			}
			if (null != tutorialButtonAnimation) {
				// Posted to the image's queue so the glow starts on a later pass of the UI thread,
				// after the view has been shown.
				glowingImage.post(new Runnable() {
					public void run() {
						tutorialButtonAnimation.start();
					}
				});
			}
		}

	}

	/**
	 * Updates the dialog to show the message with the second button.
	 *
	 * @param msgText
	 *            text message which is going to display
	 * @param btnText
	 *            text of the second button
	 * @param titleText
	 *            title text shown above the message
	 */
	public void updateType2(String msgText, String btnText, String titleText) {
		// Same resizing as update, applied before the second button replaces the first.
		if (null != messageText) {
			int count = msgText.length();

			int oldlength = 32;
			// Characters per line when the text is spread over four lines
			int currlength = (int) Math.ceil((float) count / 4.0f);
			int extra = currlength - oldlength;
			if (extra > 0) {
                RelativeLayout.LayoutParams bubbleImageParams = (RelativeLayout.LayoutParams) bubbleImage
                        .getLayoutParams();
                RelativeLayout.LayoutParams fishImageParams = (RelativeLayout.LayoutParams) fishImage
                        .getLayoutParams();
                RelativeLayout.LayoutParams txtViewParam = (RelativeLayout.LayoutParams) messageText
                        .getLayoutParams();
                RelativeLayout.LayoutParams titleTxtViewParam = (RelativeLayout.LayoutParams) messageTextTitle
                        .getLayoutParams();
                bubbleImageParams.width += (int) (extra * ((float) txtViewParam.width / (float) oldlength ));
                bubbleImageParams.leftMargin -= (int) (extra * ((float) txtViewParam.width/ 2f / (float) oldlength )) ;

                fishImageParams.leftMargin -= (int) (extra * ((float) fishImageParams.width/ 2f /  (float) oldlength )) ;

                txtViewParam.width += (int) (extra * ((float) txtViewParam.width / (float) oldlength ));

                titleTxtViewParam.width += (int) (extra * ((float) titleTxtViewParam.width / (float) oldlength ));
                bubbleImage.setLayoutParams(bubbleImageParams);
                messageText.setLayoutParams(txtViewParam);
                messageTextTitle.setLayoutParams(titleTxtViewParam);
                fishImage.setLayoutParams(fishImageParams);
			}
			messageText.setText(msgText);
            messageTextTitle.setText(titleText);
            messageTextTitle.setVisibility(View.VISIBLE);
		}

		actuatlText = msgText;
		// The first button and its glow are hidden outright, so only the second button is visible.
		tutorialButton.setVisibility(View.GONE);
		glowingImage.setVisibility(View.GONE);
		tutorialButton2.setVisibility(View.VISIBLE);
		glowingImage2.setVisibility(View.VISIBLE);

		if (btnText != null) {
			if (tutorialButton2 != null) {
				buttonLayout.setVisibility(View.VISIBLE);
				if (!btnText.equals("")) {
					tutorialButton2.setText(btnText);
					new GameUIManager().setTypeFace(tutorialButton2);
					// Only picked up when btnText is non-empty; otherwise no glow animation runs
					// for the second button.
					tutorialButtonAnimation = (AnimationDrawable) glowingImage2.getBackground();
				}
			}
		}

		// The second button only closes the bubble, without the activity call made by the first
		// button.
		tutorialButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/*
	 * Cleanup activity.
	 */
	private void onDestroy() {
		// After this, show and dismiss do nothing, so a closed instance cannot be reused.
		dialog = null;
		view = null;
		messageText = null;
	}

	/**
	 * Dismisses the dialog and notifies the listener.
	 */
	public void dismiss() {
		// The view check makes a second call a no-op once the view has been cleared.
		if (view != null) {
			if (listener != null) {
				listener.onFinish();
			}
			// Cleared right after notifying so onFinish is sent at most once.
			listener = null;

			switch (dialogType) {
			case SIMPLE_DIALOG:
			case SIMPLE_DIALOG2:
			case FLIPPED_DIALOG:
				// Dialog dismissal calls back into onDismiss, which clears the views.
				dialog.dismiss();
				break;
			case TOUCH_TRANSPARENT_DIALOG:
				viewMoveOut();
				break;
			default:
				break;
			}
			// The glow is stopped and dropped so it does not keep running once the bubble is gone.
			if (tutorialButtonAnimation != null) {
				tutorialButtonAnimation.stop();
				tutorialButtonAnimation = null;
			}
		}
	}

	public void hide() {
		// Unlike dismiss, this keeps the views and listener, so the dialog can be shown again.
		dialog.hide();
	}

	/**
	 * To move the view into the screen.
	 */
	public void viewMoveIn() {
		// Any earlier slide is cleared and the view made visible before the slide-in starts.
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
		Animation slideIn = AnimationUtils.loadAnimation(BaseActivity.getContext(),
                R.anim.fish_tutorial_dialog_animation);
		view.startAnimation(slideIn);
	}

	/**
	 * To move the view out of the screen.
	 */
	public void viewMoveOut() {
		Animation slideOut = AnimationUtils.loadAnimation(BaseActivity.getContext(),
				android.R.anim.slide_out_right);
		slideOut.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Cleanup waits for the slide-out to finish so the view stays on screen while it
			// animates.
			public void onAnimationEnd(Animation animation) {
				if (view != null) {
					view.setVisibility(View.GONE);
					view.clearAnimation();
					if (parentLayout != null) {
						// Captured because onDestroy below nulls view before the posted removal
						// runs.
						final View endedView = view;
						// Removal is posted rather than done inside the animation callback.
						parentLayout.post(new Runnable() {
							public void run() {
								parentLayout.removeView(endedView);
							}
						});
					}
					onDestroy();
				}
			}
		});
		view.startAnimation(slideOut);
	}

	/**
	 * To get the button of the dialog.
	 * 
	 * @return button the tutorial button of the dialog
	 */
	public Button getTutorialButton() {
		return tutorialButton;
	}

	public void setExitTutorialCallback(ExitTutorialCallback exitCallback) {
		tutorialExitCallback = exitCallback;
	}

	/**
	 * The static flag lets only one exit bubble appear at a time across all instances until exit
	 * or continue is pressed.
	 */
	public void showTutorialExitBubble(ExitTutorialCallback exitCallback) {
		if (!exitTutorialBubbleShowing) {
			exitTutorialBubbleShowing = true;
			glowingImage.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the button's space so the layout does not shift.
			tutorialButton.setVisibility(View.INVISIBLE);
			RelativeLayout exitButtonLayout = (RelativeLayout) view
					.findViewById(R.id.tutorial_exit_conformation_btn_layout);
			exitButtonLayout.setVisibility(View.VISIBLE);
			Button exitButton = (Button) exitButtonLayout.findViewById(R.id.tutorial_exit_btn);
			Button continueButton = (Button) exitButtonLayout.findViewById(R.id.tutorial_continue_btn);
			continueButton.setText(TutorialUtil.getInstance().handleNewLine(
					GapiConfig.getInstance().getMsgById("tutorial_continue_btn")));
			exitButton.setText(TutorialUtil.getInstance().handleNewLine(
					GapiConfig.getInstance().getMsgById("tutorial_exit_btn")));
			new GameUIManager().setTypeFace(exitButton);
			new GameUIManager().setTypeFace(continueButton);
			exitButton.setOnClickListener(this);
			continueButton.setOnClickListener(this);
			// Replaces any callback set earlier with setExitTutorialCallback.
			tutorialExitCallback = exitCallback;
			messageText.setText(TutorialUtil
					.getInstance()
					.handleNewLine(
							GapiConfig.getInstance().getMsgById("tutorial_exit_message")));
			// The Dialog is shown again here in case it was hidden; the touch-transparent type has
			// no Dialog and is left as it is.
			if (dialog != null) {
				dialog.show();
				if (listener != null) {
					listener.onStart();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the tutorial buttons and the exit-prompt buttons for all flows that register
		// this object.
		switch (v.getId()) {
		case R.id.tutorial_button:
		case R.id.tutorial_button2:
			dismiss();
			break;
		// Exit closes the Dialog, reports onExit and clears both static flags, ending either exit
		// flow.
		case R.id.tutorial_exit_btn:
			if (dialog != null) {
				dialog.dismiss();
			}
			if (tutorialExitCallback != null) {
				tutorialExitCallback.onExit();
			}
			exitTutorialBubbleShowing = false;
			exitTutorialBubbleShowingSwiped = false;
			break;
		case R.id.tutorial_continue_btn:
			// In the swiped flow, continue just toggles the normal content back and keeps the
			// bubble open.
			if (exitTutorialBubbleShowingSwiped && !exitTutorialBubbleShowing) {
				switchBetweenTapathaOrNormal();
				break;
			}
			// In the exit-bubble flow, continue closes the Dialog and reports onContinue; the
			// swiped flag is left as it is.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (tutorialExitCallback != null) {
				tutorialExitCallback.onContinue();
			}
			exitTutorialBubbleShowing = false;
			break;
		}
	}

	public boolean isTransparentDialogExitShowing() {
		return exitTutorialBubbleShowingSwiped;
	}

	/**
	 * Toggles between the normal message with its button and the exit prompt; it does nothing for
	 * the second simple type, after the views are cleared, or while the other bubble class shows
	 * its own exit bubble.
	 */
	public final void switchBetweenTapathaOrNormal() {
		if (dialogType != SIMPLE_DIALOG2 && view != null) {
			if (!FishBubbleDialog.isExitTutorialBubbleShowing()) {
				// Going back restores the title, button, glow and the last message saved in
				// actuatlText.
				if (exitTutorialBubbleShowingSwiped) {
					exitTutorialBubbleShowingSwiped = false;
					glowingImage.setVisibility(View.VISIBLE);
					tutorialButton.setVisibility(View.VISIBLE);
                    messageTextTitle.setVisibility(View.VISIBLE);
					RelativeLayout exitButtonLayout = (RelativeLayout) view
							.findViewById(R.id.tutorial_exit_conformation_btn_layout);
					exitButtonLayout.setVisibility(View.GONE);
					messageText.setText(actuatlText);
				} else {
					exitTutorialBubbleShowingSwiped = true;
					glowingImage.setVisibility(View.GONE);
					tutorialButton.setVisibility(View.GONE);
                    // INVISIBLE keeps the title's space so the text block does not jump while the
                    // prompt is shown.
                    messageTextTitle.setVisibility(View.INVISIBLE);
					RelativeLayout exitButtonLayout = (RelativeLayout) view
							.findViewById(R.id.tutorial_exit_conformation_btn_layout);
					exitButtonLayout.setVisibility(View.VISIBLE);
					Button exitButton = (Button) exitButtonLayout.findViewById(R.id.tutorial_exit_btn);
					Button continueButton = (Button) exitButtonLayout
							.findViewById(R.id.tutorial_continue_btn);
					continueButton.setText(TutorialUtil.getInstance().handleNewLine(
							GapiConfig.getInstance().getMsgById("tutorial_continue_btn")));
					exitButton.setText(TutorialUtil.getInstance().handleNewLine(
							GapiConfig.getInstance().getMsgById("tutorial_exit_btn")));
					new GameUIManager().setTypeFace(exitButton);
					new GameUIManager().setTypeFace(continueButton);
					// Clicks come back to onClick, where continue toggles back and exit ends the
					// flow.
					exitButton.setOnClickListener(this);
					continueButton.setOnClickListener(this);
					messageText.setText(TutorialUtil.getInstance().handleNewLine(
							GapiConfig.getInstance().getMsgById("tutorial_exit_message")));
				}
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the views when the Dialog closes, whether by dismiss or by the system.
		onDestroy();
	}

	/**
	 * Consumes the back, menu and search keys while the dialog is shown.
	 * 
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface,
	 *      int, android.view.KeyEvent)
	 */
	public boolean onKey(DialogInterface dialogInt, int keyCode, KeyEvent event) {
		// Only the key-down event is consumed, so back, menu and search neither close the dialog
		// nor reach the activity; other keys and key-up return false.
		boolean keyReturn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				keyReturn = true;
			}
		}
		return keyReturn;
	}

	/**
	 * Reads the static flag, so it reports the bubble of any instance.
	 */
	public static boolean isExitTutorialBubbleShowing() {
		return exitTutorialBubbleShowing;
	}
	
	/**
	 * Writes the shared static flag although it is an instance method, so it changes the state
	 * seen by every instance.
	 */
	public void setExitTutorialBubbleShowing(boolean value){
		exitTutorialBubbleShowing=value;
	}
}
