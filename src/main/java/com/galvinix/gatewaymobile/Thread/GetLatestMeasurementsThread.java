/*
 * Fetches the latest measurements for the session's current panel on a background thread, then
 * reports success or failure to the observer through the ParentAsyncThread callbacks.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;

public class GetLatestMeasurementsThread extends ParentAsyncThread {
    
    public GetLatestMeasurementsThread(Context myContext, Observer ob) {
		super(myContext, ob);
	}

	@Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);
        
        Boolean res = false;
		PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
        
        // With no current panel selected nothing is requested, and res stays false, which
        // onPostExecute reports as a failure.
        if (currentPanel != null) {
        	res = currentPanel.GetLatestMeasurements();
        }
        return res;
    }
    
    @Override
    protected void onPostExecute(Boolean res) {
		if (res)
			setOnGetLatestMeasurementsComplete();
		else
			setOnGetLatestMeasurementsFailed();
		
        super.onPostExecute(res);
    }
}
