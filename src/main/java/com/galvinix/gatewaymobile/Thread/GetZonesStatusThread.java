/*
 * Refreshes zone status of the session's current panel in the background and passes the panel's
 * zone list to the observer on success.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class GetZonesStatusThread extends ParentAsyncThread {
    
    public GetZonesStatusThread(Context myContext, Observer ob) {
		super(myContext, ob);
	}
 
    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);
        
        return (UserSession.getInstance().getCurrentPanel() != null) && UserSession.getInstance().getCurrentPanel().GetZoneStatusServer();
    }
    
    @Override
    protected void onPostExecute(Boolean res) {
    	if (res) {
    		// The panel is read from the session again here, so the success path needs it to still
    		// be selected after the background step.
    		setOnGetStatusComplete(UserSession.getInstance().getCurrentPanel().getZones());
    	} else {
    		setOnGetStatusFailed();
    	}
    	
        super.onPostExecute(res);
    }
}
