/*
 * One add-device wizard step that lets the user choose picture or video capture. setCallbacks
 * checks the radio button matching the mode already held in AddDeviceProcess, and its listener
 * writes each new choice straight back. The constructor and setMode both call setCameraMode on the
 * wizard interface, and validation always passes.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;

public class WizardAddDeviceCameraMode extends WizardAddDevice {

	private RadioGroup rgCameraMode;

	public WizardAddDeviceCameraMode(Context context, CallToAddDeviceInterface callToAddDeviceInterface, int myResId, ViewFlipper container, AddDeviceProcess addDeviceProcess) {
		super(context, myResId, container, callToAddDeviceInterface, addDeviceProcess);
		// Runs before the view is inflated, because setCallbacks runs only from addLayoutView.
		callToAddDeviceInterface.setCameraMode();
	}


	/**
	 * Set the graphic components
	 */
	public void setCallbacks() {
		rgCameraMode = (RadioGroup) myView.findViewById(R.id.rgCameraMode);
		// Any mode other than "picture" checks the video button, and getCameraMode must not return
		// null here.
		if(addDeviceProcess.getCameraMode().equals("picture")){
			rgCameraMode.check(R.id.rbTakePic);
		}
		else{ // video
			rgCameraMode.check(R.id.rbVideo);
		}
		rgCameraMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the two buttons are ignored and leave the mode unchanged.
				if (checkedId == R.id.rbTakePic) {
					addDeviceProcess.setCameraMode("picture");
				} else if (checkedId == R.id.rbVideo) {
					addDeviceProcess.setCameraMode("video");
				}
			}

		});

	}
	
	/**
	 * Set the current mode of adding
	 */
	public void setMode(){
		callToAddDeviceInterface.setCameraMode();
	}
	
	/**
	 * Validates the fields and gets their information if they are valid
	 */
	public boolean validFieldGetInfo() {
		// There is nothing to check because the listener has already stored the selection.
		return true;
	}
}
