/*
 * Builds and shows the tank temperature dialog from its constructor. It fills in the room, ideal
 * and tank temperatures and turns a dial to a starting angle that depends on how the tank compares
 * with the ideal. The set button calls adjustTemperature. That method stores an offset on the
 * current tank so that room plus offset equals the ideal, saves the tank, spins the dial back,
 * shows a bubble message, starts confetti and closes the dialog. Any dismissal runs the dismiss
 * listener, which re-enables game operations. show() is empty, so creating the object is what puts
 * the dialog on screen.
 */
package com.zaldano.dreamfishseasons.popup.happiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.popup.TapFishPopUp;

public class TemperatureSettingsDialog extends TapFishPopUp implements View.OnClickListener
{
	private Dialog temperatureDialog    		= null;
	private Button closeButton			 		= null;
	private Button temperatureSetButton  		= null;

	private TextView localTemperature 			= null;	
	private TextView idealTemperature 			= null;
	private TextView currentTankTemperature		= null;
	private TextView idealTemperatureString		= null;
	private TextView roomTemperatureString		= null;
	private TextView tankTemperatureString		= null;
	private TextView titleFooter               = null;
	
	private ImageView rotaterDail       		= null;
	
	private RotateAnimation rotateAnimation     = null;
	
	/**
	 * The angle the dial rests at after the opening spin. It is 0 when the tank already matches
	 * the ideal, and adjustTemperature uses it to decide whether to spin back.
	 */
	private float currentAngle					= 0.0f;

	private View view							= null;

	private LayoutInflater layoutInflater		= null;
	
	/**
	 * Worked out once in the constructor and compared with the ideal in adjustTemperature.
	 */
	private int tankTemperature 				= 0;
	private int idealTemprature 				= 0;
	/**
	 * The last offset written to the tank, equal to ideal minus room temperature.
	 */
	private int adjustTemperature 				= 0;

	/**
	 * Everything from inflating the layout to showing the dialog happens here. Each new instance
	 * therefore opens a new dialog.
	 */
	public TemperatureSettingsDialog(){
			
		layoutInflater = (LayoutInflater) TapFishActivity.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.temperature_settings, (ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.tapfishgame));

		idealTemperatureString =  (TextView)view.findViewById(R.id.idealTemperatureString);
		roomTemperatureString = (TextView) view.findViewById(R.id.roomTemperatureString);
		tankTemperatureString = (TextView) view.findViewById(R.id.tankTemperatureString);
		titleFooter = (TextView) view.findViewById(R.id.TitleFooter);
		localTemperature = (TextView) view.findViewById(R.id.locationTemp);
		idealTemperature = (TextView) view.findViewById(R.id.comfortTemp);
		currentTankTemperature = (TextView) view.findViewById(R.id.tankTemp);

		rotaterDail = (ImageView) view.findViewById(R.id.temp_setbtn_rotate);
		temperatureSetButton = (Button) view.findViewById(R.id.temp_setbtn_tab);
		closeButton = (Button) view.findViewById(R.id.closeButton);
		
		closeButton.setOnClickListener(this);
		temperatureSetButton.setOnClickListener(this);
		
		localTemperature.setText(String.valueOf(TapFishUtil.getRoomTemprature())+" \u00b0 C");
		String footerText = "Tap <font color='red'>Red</font> button to adjust temperature";		
		titleFooter.setText(Html.fromHtml(footerText));
		idealTemprature =TapFishUtil.getIdealTemperature();
		idealTemperature.setText(String.valueOf(idealTemprature)+" \u00b0 C");
		
		// A tank with a thermostat always counts as ideal. Otherwise the tank reads room plus its
		// stored offset, so room 22 with offset 3 shows 25.
		if(TankManager.getInstance().getCurrentTank().isThermostatePresent()){
			tankTemperature = idealTemprature;
		}else{
			tankTemperature = TankManager.getInstance().getCurrentTank().getTemperatureAdjustment()+TapFishUtil.getRoomTemprature();
		}
		currentTankTemperature.setText(String.valueOf(tankTemperature)+" \u00b0 C");

		// A colder tank starts the dial at 290 degrees and a warmer tank at 70. An equal tank
		// makes a full turn that ends where it began, at 0.
		if(tankTemperature < idealTemprature) {
			rotateAnimation = new RotateAnimation(0, 290,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			currentAngle = 290;
		}else if(tankTemperature > idealTemprature) {
			rotateAnimation = new RotateAnimation(0, 70,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			currentAngle = 70;
		}else{
			rotateAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			currentAngle = 0;
		}
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(1000);
		// Keeps the dial at the animation's end angle instead of snapping back to 0.
		rotateAnimation.setFillAfter(true);
		rotaterDail.setAnimation(rotateAnimation);

		GameUIManager gameUIManager = new GameUIManager();
		gameUIManager.setTypeFace(localTemperature);
		gameUIManager.setTypeFace((TextView)view.findViewById(R.id.TitleTextView));
		gameUIManager.setTypeFace(idealTemperature);
		gameUIManager.setTypeFace(currentTankTemperature);
		gameUIManager.setTypeFace(roomTemperatureString);
		gameUIManager.setTypeFace(idealTemperatureString);
		gameUIManager.setTypeFace(tankTemperatureString);
		gameUIManager.setTypeFace(titleFooter);

		ViewFactory.getInstance().scaleView(view);
		
		temperatureDialog=new Dialog(BaseActivity.getContext(), R.style.Transparent);        
        temperatureDialog.setContentView(view);
        // HappinessDialogue leaves input disabled while this dialog is open; it comes back here.
        temperatureDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (TapFishActivity.getActivity() != null)
                    TapFishActivity.getActivity().EnableAllOperations();
            }
        });
        temperatureDialog.show();

	}
	
	/**
	 * Sets the offset so the tank equals the ideal. With ideal 24 and room 20 the offset is 4, and
	 * the label shows 24.
	 */
	private void adjustTemperature(){
		if(tankTemperature!=idealTemprature){
			adjustTemperature = (idealTemprature - TapFishUtil.getRoomTemprature());	
			TankManager.getInstance().getCurrentTank().setTemperatureAdjustment(adjustTemperature);
			TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
			currentTankTemperature.setText(String.valueOf(adjustTemperature+TapFishUtil.getRoomTemprature())+" \u00b0");
			// At angle 0 the dial is already upright, so no return spin is made.
			if(currentAngle != 0.0f){
				rotateAnimation = new RotateAnimation(currentAngle, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setInterpolator(new LinearInterpolator());
				rotateAnimation.setDuration(1000);
				rotateAnimation.setFillAfter(true);
				rotaterDail.setAnimation(rotateAnimation);
			}

			TankManager.getInstance().getCurrentTank().getTankHappiness();
			TapFishBubblePopupManager.getInstance().show(
					"Temperature of current tank is set to ideal.");
			// The confetti starts on a new thread, so this method goes straight on to the final
			// hide call.
			Thread t = new Thread() {  
				@Override
				public void run() {
					new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti); 
				}
			};
			t.start();  
		}else{
			TapFishBubblePopupManager.getInstance().show(
					"Temperature of current tank is already ideal.");
		}
		// Runs on both branches, so pressing set always closes the dialog.
		hide();
	}

	
	/**
	 * Left empty on purpose, because the constructor already shows the dialog.
	 */
	@Override
	public void show() {
			
	}

	@Override
	public void hide() {
		// The guard makes hide do nothing when the dialog is missing or already closed. Every
		// actual dismissal still triggers the listener that re-enables operations.
		if (temperatureDialog != null && temperatureDialog.isShowing()) {
			temperatureDialog.dismiss();
        }
	}

	@Override
	public void onClick(View view) {
		// Only the close and set buttons register this listener, so the cast to Button holds for
		// both.
		int id = ((Button) view).getId();
		switch(id){
		case R.id.temp_setbtn_tab:
			adjustTemperature();
			break;
		case R.id.closeButton:
			hide();
			break;
		}	
	}
	
}
