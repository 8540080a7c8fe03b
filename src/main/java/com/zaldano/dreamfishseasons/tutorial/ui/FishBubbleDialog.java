/*
 * Shows a tutorial speech bubble with a fish, either in a transparent Dialog (SIMPLE_DIALOG,
 * SIMPLE_DIALOG2, FLIPPED_DIALOG) or, for TOUCH_TRANSPARENT_DIALOG, as a view added to the
 * activity's tutorial container that slides in and out. Callers construct it, call initialize to
 * inflate and wire the views, call update or updateType2 to set text and button, and then call
 * show. dismiss reports onFinish to the listener and starts the release of the views. A second
 * mode swaps the message for exit and continue buttons; the exit icon or showTutorialExitBubble
 * opens it, and ExitTutorialCallback reports the choice. Two static flags track that prompt and
 * are shared by every instance.
 */
package com.zaldano.dreamfishseasons.tutorial.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.tutorial.TutorialUtil;
import com.zaldano.dreamfishseasons.tutorial.handler.FishBubbleListner;

public class FishBubbleDialog implements DialogInterface.OnDismissListener,
		DialogInterface.OnKeyListener, OnClickListener {
	/** The current dialog. */
	private Dialog dialog;
	/**
	 * Static, so all instances share it. showTutorialExitBubble sets it and either button of that
	 * prompt clears it; other code reads it through isExitTutorialBubbleShowing.
	 */
	private static boolean exitTutorialBubbleShowing = false;

	/** The listener for bubble start and finish events. */
	private FishBubbleListner listener = null;
	/** The view. */
	private View view = null;
	/** The message text. */
	private TextView messageText = null;
	/**
	 * Stays invisible from initialize until update or updateType2 sets its text, and is hidden
	 * again while the exit confirmation replaces the message.
	 */
	private TextView messageTextTitle = null;
	/** The tutorial button. */
	private Button tutorialButton = null;
	/** The glowing image. */
	private ImageView glowingImage = null;
	/** The button layout. */
	private RelativeLayout buttonLayout = null;
	/** The tutorial button animation. */
	private AnimationDrawable tutorialButtonAnimation = null;
	/** dialog type */
	private int dialogType = SIMPLE_DIALOG;
	/** Simple dialog type */
	public static final byte SIMPLE_DIALOG = 0;
	/**
	 * Same layout and window as SIMPLE_DIALOG, but switchBetweenTapathaOrNormal does nothing for
	 * it.
	 */
	public static final byte SIMPLE_DIALOG2 = 1;
	/**
	 * Uses the right-to-left breed layout, with no exit icon and no second button.
	 */
	public static final byte FLIPPED_DIALOG = 2;
	/**
	 * Not a Dialog: the view goes into the activity's tutorial container and is animated, so
	 * dialog stays null for this type.
	 */
	public static final byte TOUCH_TRANSPARENT_DIALOG = 3;
	/** second tutorial button for fish tutorial */
	private Button tutorialButton2 = null;
	/** second glowing image */
	private ImageView glowingImage2 = null;
	/**
	 * Container for the TOUCH_TRANSPARENT_DIALOG view; the view is removed from it when the
	 * slide-out ends.
	 */
	private RelativeLayout parentLayout;

	/**
	 * Instantiates a new fish bubble dialog.
	 * 
	 * @param listener
	 *            the listener
	 * @param type
	 *            the dialog type
	 */
	public FishBubbleDialog(FishBubbleListner listener, int type) {
		dialogType = type;
		// No views exist yet, so initialize must run before update, show or any other method that
		// touches them.
		dialog = null;
		this.listener = listener;
	}

	/**
	 * update and updateType2 resize both for long messages; onDismiss empties and nulls
	 * bubbleImage.
	 */
	RelativeLayout bubbleImage;
	RelativeLayout fishImage;

	/** set up the dialog */
	public void initialize() {
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			switch (dialogType) {
			case SIMPLE_DIALOG:
			case SIMPLE_DIALOG2:
				view = inflater.inflate(R.layout.fish_tutorial_main_dialog,
						(ViewGroup) TapFishActivity.getActivity().findViewById(
								R.layout.game));
				ViewFactory.getInstance().scaleView(view);
				dialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
				dialog.setContentView(view);
				dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
				// Registering this object lets onDismiss release the views and lets onKey swallow
				// the back, menu and search keys.
				dialog.setOnDismissListener(this);
				dialog.setOnKeyListener(this);
				// The exit icon clears the swiped flag before toggling, so a tap always opens the
				// exit confirmation; only the continue button returns to the message.
				exitButton = (ImageView) view.findViewById(R.id.tutorial_exitbutton);
				exitButton.setVisibility(View.VISIBLE);
				exitButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						exitTutorialBubbleShowingSwiped=false;
						switchBetweenTapathaOrNormal();
					}
				});				
				break;
			case FLIPPED_DIALOG:
				view = inflater.inflate(R.layout.fish_tutorial_breed_right2left_dialog, null);
				ViewFactory.getInstance().scaleView(view);
				dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
				dialog.setContentView(view);
				dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
				dialog.setOnDismissListener(this);
				dialog.setOnKeyListener(this);
				break;
			case TOUCH_TRANSPARENT_DIALOG:	
				view = inflater.inflate(R.layout.fish_tutorial_main_dialog, null);
				ViewFactory.getInstance().scaleView(view);		
				parentLayout = (RelativeLayout)TapFishActivity.getActivity().findViewById(R.id.tutorialViewContainer);
				// The view is added to the container now, but it animates in only when show calls
				// viewMoveIn.
				parentLayout.addView(view);
				exitButton = (ImageView) view.findViewById(R.id.tutorial_exitbutton);
				exitButton.setVisibility(View.VISIBLE);
				exitButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						exitTutorialBubbleShowingSwiped=false;
						switchBetweenTapathaOrNormal();
					}
				});			
				
				break;									
			}
			bubbleImage = (RelativeLayout) view.findViewById(R.id.bubbleImage);
			fishImage = (RelativeLayout) view.findViewById(R.id.fishLayout);
			messageText = (TextView) view.findViewById(R.id.tutorial_text);
			messageTextTitle = (TextView) view
					.findViewById(R.id.tutorial_text_Title);
			new GameUIManager().setTypeFace(messageTextTitle, 0);
			messageTextTitle.setVisibility(View.INVISIBLE);
			if (messageText != null) {
				new GameUIManager().setTypeFace(messageText);

			}
			buttonLayout = (RelativeLayout) view
					.findViewById(R.id.tutorialButtonLayout);
			// The flipped layout is never searched for the second button and glow, so
			// tutorialButton2 and glowingImage2 stay null for that type.
			if (dialogType != FLIPPED_DIALOG) {
				tutorialButton2 = (Button) view
						.findViewById(R.id.tutorial_button2);
				glowingImage2 = (ImageView) view
						.findViewById(R.id.glowingbutton2);

				tutorialButton2.setVisibility(View.GONE);
				glowingImage2.setVisibility(View.GONE);
				// The button row starts hidden here; update shows it only for a clickable call
				// with a button message.
				buttonLayout.setVisibility(View.GONE);
				glowingImage2.setBackgroundResource(R.anim.glowbutton);
			}
			tutorialButton = (Button) view.findViewById(R.id.tutorial_button);
			glowingImage = (ImageView) view.findViewById(R.id.glowingbutton);
			glowingImage.setVisibility(View.GONE);
			// The glow frames are set as the background so update can read them back as an
			// AnimationDrawable and show can start them.
			glowingImage.setBackgroundResource(R.anim.glowbutton);
		}
		adjustLayouts();
	}

	/**
	 * Replaces the XML params of the text layout and of three button rows. The text becomes full
	 * width and wraps its content, and each row becomes full width and sits directly below the
	 * text. All three rows take the height of tutorialButtonLayout, and the new params drop any
	 * other rules the layout file gave them.
	 */
	private void adjustLayouts() {

		RelativeLayout tutoraialTextLayout = (RelativeLayout) view
				.findViewById(R.id.tutorialTextLayout);
		tutoraialTextLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout tutorialButtonLayout = (RelativeLayout) view
				.findViewById(R.id.tutorialButtonLayout);

		RelativeLayout.LayoutParams tutoraialButtonLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				tutorialButtonLayout.getLayoutParams().height);

		tutoraialButtonLayoutParam.addRule(RelativeLayout.BELOW,
				R.id.tutorialTextLayout);
		tutorialButtonLayout.setLayoutParams(tutoraialButtonLayoutParam);
		//set the tutotialButtonLayout2 below text layout
		RelativeLayout tutorialButtonLayout2 = (RelativeLayout) view
				.findViewById(R.id.tutorialButtonLayout2);
		RelativeLayout.LayoutParams tutorialButtonLayout2Param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				tutorialButtonLayout.getLayoutParams().height);

		tutorialButtonLayout2Param.addRule(RelativeLayout.BELOW,
				R.id.tutorialTextLayout);
		tutorialButtonLayout2.setLayoutParams(tutorialButtonLayout2Param);
		
		RelativeLayout tutorial_exit_conformation_btn_layout = (RelativeLayout) view
				.findViewById(R.id.tutorial_exit_conformation_btn_layout);
		RelativeLayout.LayoutParams tutorial_exit_conformation_btn_layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				tutorialButtonLayout.getLayoutParams().height);

		tutorial_exit_conformation_btn_layoutParam.addRule(RelativeLayout.BELOW,
				R.id.tutorialTextLayout);
		tutorial_exit_conformation_btn_layout.setLayoutParams(tutorial_exit_conformation_btn_layoutParam);

	}

	/**
	 * Update.
	 * 
	 * @param headermessage
	 *            the headermessage
	 * @param buttonMessage
	 *            the button message
	 * @param clickable
	 *            the clickable
	 */
	public void update(String headermessage, String buttonMessage,
			boolean clickable, String TitleText) {
		if (messageText != null) {
			int headermessageLength = headermessage.length();
			// The text is treated as four lines, with 32 characters per line as the base, and only
			// the excess widens the bubble. A 160-character message gives 40 and width 8; 128
			// characters gives 32 and width 0, so nothing changes; 129 gives ceil(32.25) = 33 and
			// width 1.
			int charPerLine = (int) Math.ceil(headermessageLength / 4f);
			int width = charPerLine - 32;
			if (width > 0) {// message text is too long need to set more
							// width...
				// change layouts.
				RelativeLayout.LayoutParams bubbleLayoutParam = (RelativeLayout.LayoutParams) bubbleImage
						.getLayoutParams();
				RelativeLayout.LayoutParams fishLayoutParam = (RelativeLayout.LayoutParams) fishImage
						.getLayoutParams();
				RelativeLayout.LayoutParams messageLayoutParam = (RelativeLayout.LayoutParams) messageText
						.getLayoutParams();
				RelativeLayout.LayoutParams messageTitleLayoutParam = (RelativeLayout.LayoutParams) messageTextTitle.getLayoutParams();
				
				
				// Each excess character adds a 32nd of the text width to the bubble, and the left
				// margin moves by half that so the bubble grows evenly on both sides. With width 8
				// and a 320 px text area, both widths grow by 80 and the bubble's margin moves 40
				// left. The fish moves left by width/64 of its own width. The growth adds to the
				// current params.
				bubbleLayoutParam.width += (int) (width * (messageLayoutParam.width / 32f));
				bubbleLayoutParam.leftMargin -= (int) (width * (messageLayoutParam.width / 64f));
				fishLayoutParam.leftMargin -= (int) (width * (fishLayoutParam.width / 64f));
				messageLayoutParam.width += (int) (width * (messageLayoutParam.width / 32f));
				messageTitleLayoutParam.width += (int) (width * (messageTitleLayoutParam.width / 32f));
				
				bubbleImage.setLayoutParams(bubbleLayoutParam);
				messageText.setLayoutParams(messageLayoutParam);
				messageTextTitle.setLayoutParams(messageTitleLayoutParam);
				fishImage.setLayoutParams(fishLayoutParam);
			}

			messageText.setText(headermessage);
			messageTextTitle.setText(TitleText);
			messageTextTitle.setVisibility(View.VISIBLE);
		}
		// Saved so switchBetweenTapathaOrNormal can restore this message after the exit
		// confirmation.
		actuatlText=headermessage;
		// The row and glow appear only when clickable is true and a message is given; an empty
		// message keeps the layout's own button label.
		if (clickable && buttonMessage != null && tutorialButton != null) {
			buttonLayout.setVisibility(View.VISIBLE);
			glowingImage.setVisibility(View.VISIBLE);
			if (!buttonMessage.equals("")) {
				tutorialButton.setText(buttonMessage);
				new GameUIManager().setTypeFace(tutorialButton);
			}
			// Kept so show can start the glow and dismiss can stop it.
			tutorialButtonAnimation = (AnimationDrawable) glowingImage
					.getBackground();
		}
		// A click on the button ends the bubble through dismiss, which also tells the listener.
		tutorialButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dismiss();
			}
		});
	}

	/** Shows the dialog */
	public void show() {
		// While another bubble popup or menu dialog is up, the call does nothing: the bubble stays
		// hidden and onStart is not called. It also does nothing once the views have been
		// released.
		if (!TapFishBubblePopupManager.getInstance().isShowing()
				&& !DialogManager.getInstance().isShowing()) {
			if (view != null) {
				switch (dialogType) {
				case SIMPLE_DIALOG:
				case SIMPLE_DIALOG2:
				case FLIPPED_DIALOG:
					dialog.show();
					break;
				case TOUCH_TRANSPARENT_DIALOG:
					viewMoveIn();
					break;
				}

				if (listener != null)
					// calls the start event
					listener.onStart();
				if (tutorialButtonAnimation != null) {
					// Posted so it runs once the view is attached and drawn; a frame animation
					// started earlier may not play.
					glowingImage.post(new Runnable() {
						public void run() {
							tutorialButtonAnimation.start();
						}
					});
				}
			}
		}
	}

	/**
	 * Sets the text and resizes the bubble the same way as update, but switches to the second
	 * button: the first button and glow are hidden and the second pair shown, with no clickable
	 * flag. The glow animation is taken only when buttonMessage is non-empty; otherwise
	 * tutorialButtonAnimation keeps whatever update set, if anything.
	 */
	public void updateType2(String headermessage, String buttonMessage,
			String TitleText) {
		if (messageText != null) {
			int headermessageLength = headermessage.length();
			int charPerLine = (int) Math.ceil(headermessageLength / 4f);
			int width = charPerLine - 32;
			if (width > 0) {// message text is too long need to set more
							// width...
				// change layouts.
				RelativeLayout.LayoutParams bubbleLayoutParam = (RelativeLayout.LayoutParams) bubbleImage
						.getLayoutParams();
				RelativeLayout.LayoutParams fishLayoutParam = (RelativeLayout.LayoutParams) fishImage
						.getLayoutParams();
				RelativeLayout.LayoutParams messageLayoutParam = (RelativeLayout.LayoutParams) messageText
						.getLayoutParams();
				RelativeLayout.LayoutParams messageTitleLayoutParam = (RelativeLayout.LayoutParams) messageTextTitle.getLayoutParams();
				
				
				bubbleLayoutParam.width += (int) (width * (messageLayoutParam.width / 32f));
				bubbleLayoutParam.leftMargin -= (int) (width * (messageLayoutParam.width / 64f));
				fishLayoutParam.leftMargin -= (int) (width * (fishLayoutParam.width / 64f));
				messageLayoutParam.width += (int) (width * (messageLayoutParam.width / 32f));
				messageTitleLayoutParam.width += (int) (width * (messageTitleLayoutParam.width / 32f));
				
				bubbleImage.setLayoutParams(bubbleLayoutParam);
				messageText.setLayoutParams(messageLayoutParam);
				messageTextTitle.setLayoutParams(messageTitleLayoutParam);
				fishImage.setLayoutParams(fishLayoutParam);
			}

			messageText.setText(headermessage);
			messageTextTitle.setText(TitleText);
			messageTextTitle.setVisibility(View.VISIBLE);
		}
		actuatlText=headermessage;
		tutorialButton.setVisibility(View.GONE);
		glowingImage.setVisibility(View.GONE);
		tutorialButton2.setVisibility(View.VISIBLE);
		glowingImage2.setVisibility(View.VISIBLE);
		if (buttonMessage != null && tutorialButton2 != null) {
			buttonLayout.setVisibility(View.VISIBLE);

			if (!buttonMessage.equals("")) {
				tutorialButton2.setText(buttonMessage);
				new GameUIManager().setTypeFace(tutorialButton2);
				tutorialButtonAnimation = (AnimationDrawable) glowingImage2
						.getBackground();
			}
		}

		tutorialButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dismiss();
			}
		});

	}

	/**
	 * Drops the dialog, root view and message text; afterwards show, dismiss and
	 * switchBetweenTapathaOrNormal skip their work because view is null.
	 */
	private void onDestroy() {
		dialog = null;
		view = null;
		messageText = null;
	}

	/** Dismiss the current dialog */
	public void dismiss() {
		if (view != null) {
			if (listener != null) {
				listener.onFinish();
			}
			// Cleared after onFinish so that a second dismiss, made before the views are released,
			// does not report the finish twice.
			listener = null;
			switch (dialogType) {

			case SIMPLE_DIALOG:
			case SIMPLE_DIALOG2:
			case FLIPPED_DIALOG:
				// Dismissing the Dialog triggers onDismiss, which releases the views; the
				// transparent type releases them when its slide-out ends.
				dialog.dismiss();
				break;
			case TOUCH_TRANSPARENT_DIALOG:
				viewMoveOut();
				break;
			}
			if (tutorialButtonAnimation != null) {
				tutorialButtonAnimation.stop();
				tutorialButtonAnimation = null;
			}
		}
	}

	/** Hides the dialog */
	public void hide() {
		// Hides the window without dismissing it, so neither onDismiss nor the listener's onFinish
		// runs and the views stay ready for a later show. Only the Dialog types have a dialog.
		dialog.hide();
	}

	public void viewMoveIn() {
		// Stops any animation still running on the view before the slide-in starts.
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
		Animation buttonAnimation = AnimationUtils.loadAnimation(
				BaseActivity.getContext(),
				R.anim.fish_tutorial_dialog_animation);
		view.startAnimation(buttonAnimation);
	}

	public void viewMoveOut() {

		// Uses the platform's slide-out-to-the-right animation; removal and release wait for it to
		// end.
		Animation buttonAnimation = android.view.animation.AnimationUtils
				.loadAnimation(BaseActivity.getContext(),
						android.R.anim.slide_out_right);
		buttonAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (view != null) {
					view.setVisibility(View.GONE);
					view.clearAnimation();
					if (parentLayout != null) {
						// Captured because onDestroy below nulls view before the posted removal
						// runs.
						final View finishedView = view;
						// Posted instead of removed inside the animation callback, which runs
						// while the parent is drawing.
						parentLayout.post(new Runnable() {
							public void run() {
								parentLayout.removeView(finishedView);
							}
						});
					}
					onDestroy();
				}
			}
		});
		view.startAnimation(buttonAnimation);
	}

	public Button getTutorialButton() {
		return tutorialButton;
	}

	/**
	 * Tells the caller of showTutorialExitBubble which prompt button was pressed; onClick calls
	 * onExit or onContinue after dismissing the dialog.
	 */
	public static interface ExitTutorialCallback {
		public void onContinue();

		public void onExit();
	}

	private ExitTutorialCallback tutorialExitCallback;

	/**
	 * Sets the callback that onClick uses; showTutorialExitBubble replaces it with its own
	 * argument.
	 */
	public void setExitTutorialCallback(ExitTutorialCallback exitCallback) {
		tutorialExitCallback = exitCallback;
	}

	/**
	 * Opens only when no instance already shows the exit prompt and the tutorial controller
	 * reports no fish bubble; otherwise it is ignored. The main button becomes invisible rather
	 * than gone, so it keeps its space.
	 */
	public void showTutorialExitBubble(ExitTutorialCallback exitCallback) {
		if ((exitTutorialBubbleShowing!=true)
				&& !TutorialController.getInstance().isFishBubbleShowing()) {
			exitTutorialBubbleShowing = true;
			glowingImage.setVisibility(View.GONE);
			tutorialButton.setVisibility(View.INVISIBLE);
			
			RelativeLayout exitbuttonLayout = (RelativeLayout) view.findViewById(R.id.tutorial_exit_conformation_btn_layout);
			exitbuttonLayout.setVisibility(View.VISIBLE);
			
			Button exitButton=(Button) exitbuttonLayout.findViewById(R.id.tutorial_exit_btn);
			Button continueButton=(Button) exitbuttonLayout.findViewById(R.id.tutorial_continue_btn);
			continueButton.setText(TutorialUtil.getInstance().handleNewLine(GapiConfig.getInstance().getMsgById("tutorial_continue_btn")));
			exitButton.setText(TutorialUtil.getInstance().handleNewLine(GapiConfig.getInstance().getMsgById("tutorial_exit_btn")));
			
			new GameUIManager().setTypeFace(exitButton);
			new GameUIManager().setTypeFace(continueButton);
			
			// This object handles both buttons; onClick tells them apart by id.
			exitButton.setOnClickListener(this);
			continueButton.setOnClickListener(this);
			
			tutorialExitCallback = exitCallback;
			messageText.setText(TutorialUtil.getInstance().handleNewLine(
							GapiConfig
									.getInstance()
									.getMsgById(
											"tutorial_exit_message")));
			// Only the Dialog types show a window here; for the transparent type the prompt just
			// replaces the contents of the existing view.
			if (dialog != null) {
				dialog.show();
				if (listener != null) {
					// calls the start event
					listener.onStart();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tutorial buttons end the bubble; exit and continue come from the confirmation row
		// shown by showTutorialExitBubble or switchBetweenTapathaOrNormal.
		switch (v.getId()) {
		case R.id.tutorial_button:
		case R.id.tutorial_button2:
			dismiss();
			break;
		case R.id.tutorial_exit_btn:
			// Exit hides the sell-tutorial fish before the callback, and clears the shared flags
			// afterwards.
			TutorialController.getInstance().hideSellTutorialFish();
			// Dismissed directly rather than through dismiss, so the listener's onFinish is not
			// called here; onDismiss still releases the views.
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
			// When the exit icon opened the prompt rather than showTutorialExitBubble, continue
			// only toggles back to the tutorial message and leaves the bubble open.
			if ((exitTutorialBubbleShowingSwiped==true)&&(exitTutorialBubbleShowing==false)){
				switchBetweenTapathaOrNormal();
				break;
			}
			// Otherwise the prompt came from showTutorialExitBubble, so continue closes the dialog
			// and hands control to the callback; the swiped flag is left as it is.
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
	/**
	 * Static, like exitTutorialBubbleShowing; true while switchBetweenTapathaOrNormal shows the
	 * exit confirmation in place of the message.
	 */
	private static boolean exitTutorialBubbleShowingSwiped=false;
	/**
	 * @return the exitTutorialBubbleShowingSwiped
	 */
	public boolean isTransparentDialogExitShowing() {
		// Reads the static flag, so the answer applies to whichever instance last toggled it.
		return exitTutorialBubbleShowingSwiped;
	}

	/**
	 * The last message set by update or updateType2.
	 */
	private CharSequence actuatlText;
	/**
	 * Exit icon in the main layout types; tapping it opens the exit confirmation.
	 */
	private ImageView exitButton;
	/** True when the second tutorial button was showing before the exit confirmation. */
	private boolean secondButtonActive = false;
	/** Toggles between the tutorial message and the exit confirmation. */
	public void switchBetweenTapathaOrNormal(){
		// Leaves SIMPLE_DIALOG2 and released views as they are.
		if ((dialogType!=SIMPLE_DIALOG2)&&(view!=null)){
			// Only that prompt's own buttons close a prompt opened by showTutorialExitBubble.
			if (isExitTutorialBubbleShowing()){
				return;
			}
			// Leaving the confirmation restores whichever button was visible before, then the
			// title and the saved message.
			if (exitTutorialBubbleShowingSwiped){
				exitTutorialBubbleShowingSwiped=false;
				if (secondButtonActive) {
					glowingImage2.setVisibility(View.VISIBLE);
					tutorialButton2.setVisibility(View.VISIBLE);
				} else {
					glowingImage.setVisibility(View.VISIBLE);
					tutorialButton.setVisibility(View.VISIBLE);
				}
				
				messageTextTitle.setVisibility(View.VISIBLE);
				
				RelativeLayout exitbuttonLayout = (RelativeLayout) view.findViewById(R.id.tutorial_exit_conformation_btn_layout);
				exitbuttonLayout.setVisibility(View.GONE);				
				messageText.setText(actuatlText);
			}
			else {
			// Entering the confirmation works like showTutorialExitBubble, but it hides the main
			// buttons fully and also hides the title; actuatlText is left alone so it can be
			// restored.
			exitTutorialBubbleShowingSwiped=true;
			glowingImage.setVisibility(View.GONE);
			tutorialButton.setVisibility(View.GONE);
			// Recorded so that the way back shows the second button instead of the first when
			// updateType2 was used.
			secondButtonActive = tutorialButton2 != null
					&& tutorialButton2.getVisibility() == View.VISIBLE;
			if (secondButtonActive) {
				glowingImage2.setVisibility(View.GONE);
				tutorialButton2.setVisibility(View.GONE);
			}
			messageTextTitle.setVisibility(View.INVISIBLE);
			
			RelativeLayout exitbuttonLayout = (RelativeLayout) view.findViewById(R.id.tutorial_exit_conformation_btn_layout);
			exitbuttonLayout.setVisibility(View.VISIBLE);
			
			Button exitButton=(Button) exitbuttonLayout.findViewById(R.id.tutorial_exit_btn);
			Button continueButton=(Button) exitbuttonLayout.findViewById(R.id.tutorial_continue_btn);
			continueButton.setText(TutorialUtil.getInstance().handleNewLine(GapiConfig.getInstance().getMsgById("tutorial_continue_btn")));
			exitButton.setText(TutorialUtil.getInstance().handleNewLine(GapiConfig.getInstance().getMsgById("tutorial_exit_btn")));
			new GameUIManager().setTypeFace(exitButton);
			new GameUIManager().setTypeFace(continueButton);
			
			exitButton.setOnClickListener(this);
			continueButton.setOnClickListener(this);
			
			messageText.setText(TutorialUtil.getInstance().handleNewLine(
					GapiConfig.getInstance().getMsgById("tutorial_exit_message")));
			
		}
	}
	}
	/**
	 * Runs whenever a Dialog type is dismissed, whatever the cause. It empties the bubble, drops
	 * the view references and requests garbage collection, after which show does nothing.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		bubbleImage.removeAllViews();		
		bubbleImage=null;
		onDestroy();		
		TapFishUtil.callSystemGCAndFinalization();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returns true only for the key-down of back, menu or search, so the dialog does not act
		// on them; other keys and key-ups go to its default handling.
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				isHandled = true;
		}
		return isHandled;
	}
	
	/**
	 * @return the exitTutorialBubbleShowing
	 */
	public static boolean isExitTutorialBubbleShowing() {
		// Static so callers can check without an instance; it covers the prompt on any instance.
		return exitTutorialBubbleShowing;
	}

}
