/*
 * Shows the active folklore event's episode texts as slides in a dialog, stepped through with next
 * and previous buttons. The constructor inflates the story_line layout, wires the listeners and
 * builds the dialog, and initialize() must then be called. initialize() lets getSlides set the
 * starting slide and the unlocked limit from the current episode id, shows that slide and opens
 * the dialog. Slides past the unlocked limit are dimmed, show a lock image and have no text. The
 * cross button calls hide(); when the dialog is dismissed, onDismiss re-enables operations and
 * onDestroy clears the views and the static flag.
 */
package com.zaldano.dreamfishseasons.folklore.event.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.event.StoryLineTextParams;

import java.io.File;
import java.util.ArrayList;

/**
 * Displays the story line slides of the active folklore event in a dialog.
 */
public class EventStoryLineTab implements OnClickListener, OnKeyListener,
		OnDismissListener {

	private RelativeLayout storyLineView = null;
	private TextView storyText = null;
	private Button next = null;
	private Button previous = null;
	private Button cross = null;
	/**
	 * Static, so it is shared by all instances and readable elsewhere; initialize sets it true and
	 * onDestroy clears it.
	 */
	public static boolean isShowingStoryLine = false;
	private Dialog dialog = null;
	private int numOfSlides = 0;
	/**
	 * Index into slides. It starts at -1 and stays there until getSlides overwrites it, so
	 * setSlide must not run before getSlides.
	 */
	private int currentSlide;
	/**
	 * Episode id from getSlides; any slide whose index is greater than this is shown locked.
	 */
	private int slideIndex = 0;
	private RelativeLayout imageLayout = null;
	private FolkloreEvent event = null;
	private ArrayList<StoryLineTextParams> slides;
	private ImageView lockImage = null;

	public EventStoryLineTab() {
		LayoutInflater inflator = ((LayoutInflater) BaseActivity.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		storyLineView = (RelativeLayout) inflator.inflate(R.layout.story_line,
				(ViewGroup) ((Activity) BaseActivity.getContext())
						.findViewById(R.layout.game));

		storyText = (TextView) storyLineView.findViewById(R.id.storytext);
		previous = (Button) storyLineView.findViewById(R.id.previousSlide);
		next = (Button) storyLineView.findViewById(R.id.nextSlide);
		cross = (Button) storyLineView.findViewById(R.id.crossBtn);
		imageLayout = (RelativeLayout) storyLineView
				.findViewById(R.id.storylineTab);
		lockImage = (ImageView) storyLineView.findViewById(R.id.lock_image);
		next.setOnClickListener(this);
		previous.setOnClickListener(this);
		cross.setOnClickListener(this);
		// Cached once here and used by getSlides, while setSlide looks up the active event again
		// for its image path.
		event = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
		currentSlide = -1;
		Typeface fontTypeFace = Typeface.createFromAsset(BaseActivity
				.getContext().getAssets(), "GARA.TTF");
		storyText.setTypeface(fontTypeFace);

		dialog = new Dialog(BaseActivity.getContext(),
				R.style.preview_no_animation);
		dialog.setContentView(storyLineView);
		dialog.setOnKeyListener(this);
		dialog.setOnDismissListener(this);
		// showListener is a field initializer, and those run before this constructor body, so it
		// is already non-null here.
		dialog.setOnShowListener(showListener);

	}

	OnShowListener showListener = new OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {

		}
	};

	/**
	 * The order matters: getSlides sets currentSlide and slideIndex, and numOfSlides must be set
	 * before setSlide uses it to decide the next button's state.
	 */
	public void initialize() {
		isShowingStoryLine = true;
		slides = getSlides();
		numOfSlides = slides.size();

		ViewFactory.getInstance().scaleView(storyLineView);
		// Throws if the slide list is empty. Example: episode id 1 starts at slide 0, and episode
		// id 3 starts at slide 3.
		setSlide(slides.get(currentSlide));
		dialog.show();
	}

	public View getView() {
		return storyLineView;
	}

	/**
	 * The counter advances even when no slide is shown. The next button is made unclickable on the
	 * last slide, so clicks past the end are normally blocked.
	 */
	private void setNextSlide() {
		currentSlide++;
		if (currentSlide > 0 && currentSlide < slides.size())
			setSlide(slides.get(currentSlide));
	}

	private void setPreviousSlide() {

		// Decrements first and shows a slide only while the index is still zero or more.
		currentSlide--;
		if (currentSlide >= 0)
			setSlide(slides.get(currentSlide));
	}

	/**
	 * Shows the given slide; slides past the unlocked episode are dimmed and
	 * locked.
	 */
	private void setSlide(StoryLineTextParams slide) {

		// Asks for garbage collection before another full-size background bitmap is decoded below.
		TapFishUtil.callSystemGCAndFinalization();
		// On the last slide the next button becomes unclickable and fully transparent, and on the
		// first slide the previous button does. Example: with 5 slides and currentSlide 4, next is
		// hidden and previous is shown.
		if (currentSlide >= numOfSlides - 1) {
			next.setClickable(false);
			next.getBackground().setAlpha(0);
		} else {
			next.setClickable(true);
			next.getBackground().setAlpha(255);
		}
		next.refreshDrawableState();
		if (currentSlide <= 0) {
			previous.setClickable(false);
			previous.getBackground().setAlpha(0);
		} else {
			previous.setClickable(true);
			previous.getBackground().setAlpha(255);
		}

		// Slide margins are authored for an 800x480 screen and scaled to the real screen size.
		// Example: left 100 on a 1280-wide screen gives 100*1280/800 = 160, truncated to int.
		int standardWidth = 800;
		int standardHeight = 480;
		previous.refreshDrawableState();
		GameUIManager manager = new GameUIManager();

		storyText.setText(slide.getText());

		android.view.ViewGroup.MarginLayoutParams mlParams = (MarginLayoutParams) storyText
				.getLayoutParams();
		mlParams.setMargins(
				(int) (slide.getLeft() * GameUIManager.screenWidth / standardWidth),
				(int) (slide.getTop() * GameUIManager.screenHeight / standardHeight),
				(int) (slide.getRight() * GameUIManager.screenWidth / standardWidth),
				(int) (slide.getBottom() * GameUIManager.screenHeight / standardHeight));
		// Copies the margin params into RelativeLayout params so that the scaled margins carry
		// over.
		LayoutParams params = new LayoutParams(mlParams);
		storyText.setLayoutParams(params);
		storyText.setTextColor(Color.BLACK);
		storyText
				.setTextSize(TapFishUtil.getScaledXLowerResolutionDevices(14.0f));
		manager.setTypeFace(storyText, 0);

		// The image is read from the active event's virtual item directory. If the file is
		// missing, the background and the lock state keep whatever the previous slide set.
		String path = ((FolkloreEvent) EventHandler.getInstance()
				.getActiveEvent()).getEventVirtualItem().getPath();
		File imgFile = new File(path + "/" + slide.getImageName());
		if (imgFile.exists()) {

			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());
			imageLayout
					.setBackgroundDrawable(new BitmapDrawable(myBitmap));
			// A slide past the unlocked episode is drawn at alpha 100 with the lock image shown,
			// and its text is cleared. Example: with slideIndex 2 and currentSlide 3, the slide is
			// locked.
			if (slideIndex < currentSlide) {
				imageLayout.getBackground().setAlpha(100);
				lockImage.setVisibility(View.VISIBLE);
				storyText.setText("");
			} else {
				imageLayout.getBackground().setAlpha(255);
				lockImage.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Besides returning the episode texts, this has side effects. Episode id 1 maps to starting
	 * slide 0, any other id n maps to slide n, and slideIndex is set to the raw id.
	 */
	public ArrayList<StoryLineTextParams> getSlides() {
		int slideId = event.getCurrentEpisodeId();
		if (slideId == 1)
			currentSlide = slideId - 1;
		else
			currentSlide = slideId;
		slideIndex = slideId;
		return event.getEventEpisodeTexts();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.crossBtn:
			hide();
			break;
		case R.id.previousSlide:
			setPreviousSlide();
			break;
		case R.id.nextSlide:
			setNextSlide();
			break;
		default:
			break;
		}

	}

	/**
	 * This method used to hide the story line tab.
	 */
	public void hide() {

		TapFishFolkloreActivity activity = (TapFishFolkloreActivity) TapFishBaseActivity
				.getActivity();

		if (dialog != null)
			dialog.cancel();

		if (storyLineView != null) {
			storyLineView.removeAllViews();
			storyLineView = null;
		}

		// This local shadows the field and re-reads the active event.
		final FolkloreEvent event = (FolkloreEvent) EventHandler.getInstance()
				.getActiveEvent();
		final int noOfEpisodes = event.getEventEpisodes().size();
		if (!HelpSplash.isTutorialComplete()) {
			if (slideIndex < noOfEpisodes) {
				HelpSplash helpSplash = new HelpSplash();
				helpSplash.showSplash();
			}
		} else {
			activity.EnableAllOperations();
		}
		// The activity switches only when slideIndex exceeds the episode count. Example: with 5
		// episodes, slideIndex 6 switches, and slideIndex 5 does neither.
		if (slideIndex > noOfEpisodes) {
			activity.switchActivity();
		}
	}

	/**
	 * Called only from onDismiss; it drops view references and clears the static showing flag.
	 */
	private void onDestroy() {

		if (storyLineView != null) {
			storyLineView.removeAllViews();
			storyLineView = null;
		}

		storyText = null;
		next = null;
		previous = null;
		cross = null;
		imageLayout = null;
		dialog.cancel();
		dialog = null;
		isShowingStoryLine = false;

	}

	/**
	 * Key events are not consumed by the story line dialog.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// Returning false leaves the dialog's default key handling in place, so back cancels the
		// dialog and that runs onDismiss.
		return false;
	}

	@Override
	public void onDismiss(DialogInterface dismissDialog) {
		// Any exception during teardown is logged and swallowed, so dismissal itself never fails.
		try {
			TapFishBaseActivity activity = TapFishBaseActivity.getActivity();
			// Uses the same tutorial check as hide, so operations are re-enabled only once the
			// tutorial is complete.
			if (HelpSplash.isTutorialComplete()) {
				activity.EnableAllOperations();
			}
			onDestroy();
			TapFishUtil.callSystemGCAndFinalization();
		} catch (Exception e) {
			GapiLog.e("StoryLineScreen:", e);
		}
	}
}
