/*
 * Refreshes outputs, zones and troubles of the current panel in the background and hands the
 * panel's trouble list to the observer on success.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;

public class LoadTroublesThread extends ParentAsyncThread {
    
    public LoadTroublesThread(Context myContext, Observer ob) {
		super(myContext,ob);
	}
    
    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);
   
        Boolean boolResult = false;
        
        PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
        
        if (currentPanel != null) {
        	// The output and zone results are ignored; only the trouble fetch decides the outcome.
        	currentPanel.GetOutputsStatusServer();
        	currentPanel.GetZoneStatusServer();
        	boolResult = currentPanel.GetTroublesServer();
        }
        
        return boolResult;
    }
    
    @Override
    protected void onPostExecute(Boolean res) {
    	
        // The panel is read from the session again on the UI thread; if it was cleared in the
        // meantime, failure is reported.
        PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
        
    	if (res && currentPanel != null) {    		
    		setOnLoadTroubleComplete(currentPanel.getTroubles());
    	} else {
    		setOnLoadTroubleFailed();
    	}
    	
        super.onPostExecute(res);
    }
}
