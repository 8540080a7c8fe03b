/*
 * Turns sensor readings into training progress for a TrainingFishPopUp: while progress is below
 * 100, each reading with an x value beyond ±19 adds 0.8, and readings at 100 or more end the
 * training.
 */
package com.zaldano.dreamfishseasons.sensordetector;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zaldano.dreamfishseasons.popup.TrainingFishPopUp;

public class TapFishSensorDetector implements SensorEventListener {

	private TrainingFishPopUp trainingFishPopUp;
	
	public TapFishSensorDetector(TrainingFishPopUp trainingFishPopUp) {
		this.trainingFishPopUp = trainingFishPopUp;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		
		float xAxis = sensorEvent.values[0];
		
		// Truncation means 99.9 counts as 99, so one more shake can still be added.
		int progress = (int) trainingFishPopUp.getProgressValue();
		
		if(progress >= 100) {
			// This is called on every event once progress reaches 100, not just once.
			trainingFishPopUp.trainingComplete();
		}
		
		// A strong shake along the x axis advances the training progress
		if((xAxis > 19 || xAxis < -19) && progress < 100) {
			trainingFishPopUp.updateProgressBar(0.8);
		}
	}
}
