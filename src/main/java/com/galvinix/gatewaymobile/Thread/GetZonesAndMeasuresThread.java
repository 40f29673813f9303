/*
 * Refreshes zones, troubles and latest measurements of the current panel in one background pass
 * and reports a single outcome to the observer.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;

public class GetZonesAndMeasuresThread extends ParentAsyncThread {
    
    public GetZonesAndMeasuresThread(Context myContext, Observer ob) {
		super(myContext, ob);
	}	
    
    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);
        
        Boolean boolResult = false;
        PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
        
        if (currentPanel != null) {
        	// The zone and trouble results are ignored; only the measurement fetch decides
        	// success, so completion is reported even if those two fail.
        	currentPanel.GetZoneStatusServer();
        	currentPanel.GetTroublesServer();
        	boolResult = currentPanel.GetLatestMeasurements();
        }
        	
        return boolResult;
    }
    
    @Override
    protected void onPostExecute(Boolean res) {
		if (res) {
			setOnGetZonesAndMeasuresComplete();
		} else {
			setOnGetZonesAndMeasuresFailed();
		}
		
		super.onPostExecute(res);
    }
}
