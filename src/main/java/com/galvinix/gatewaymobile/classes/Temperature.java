/*
 * Adds a temperature value to a Measurement and stores it one hundred times smaller than the value
 * passed in.
 */
package com.galvinix.gatewaymobile.classes;

import android.os.Parcel;

public class Temperature extends Measurement {

	private float 	temperature;	

	public Temperature(String controlpanel, Long address, String panelTime, int type, int reporttype,
					   double temperature) {
		super(controlpanel, address, panelTime, type, reporttype);
		// The cast happens before the division, so it is done in float: 2350 gives 23.5 and -125
		// gives -1.25.
		this.temperature	= (float)temperature/100;
	}
	
	/**
	 * Reads only the temperature; the Measurement fields are left as Measurement's no-argument
	 * constructor sets them.
	 */
	private Temperature(Parcel in) {
	    temperature = in.readFloat();
	}
	
	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}


}
