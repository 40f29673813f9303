package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;

public abstract class WizardAddDevice {
	protected int myResId;
	protected Context context;
	protected View myView;
	protected ViewFlipper container;
	protected CallToAddDeviceInterface callToAddDeviceInterface;
	protected AddDeviceProcess addDeviceProcess;
	
	public WizardAddDevice(Context context, int myResId, ViewFlipper container, CallToAddDeviceInterface callToAddDeviceInterface, AddDeviceProcess addDeviceProcess) {
		this.context = context;
        this.myResId = myResId;
        this.container = container;
        this.callToAddDeviceInterface = callToAddDeviceInterface;
        this.addDeviceProcess = addDeviceProcess;
	}
	public void addLayoutView(){
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myView = vi.inflate(myResId, null);
		container.addView(myView);
		setCallbacks();
	}

	/**
	 * Set the graphic components
	 */
	public abstract void setCallbacks();
	
	/**
	 * Set the current mode of adding
	 */
	public abstract void setMode();
	
	/**
	 * Validates the fields and gets their information if they are valid
	 */
	public abstract boolean validFieldGetInfo();

	/**
	 * Get details about the parent container
	 */
	public ViewGroup getLayoutView(){
		return null;
	}

	/**
	 * Handles the server response on whether the device exists.
	 */
	public void isDeviceExist(String responseDeviceServer) {}
}
