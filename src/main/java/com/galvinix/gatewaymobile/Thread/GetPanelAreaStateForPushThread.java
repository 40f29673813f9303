/*
 * Fetches the current panel's area state string for push handling and then its troubles, and
 * reports the state string to the observer when both steps succeed.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;

public class GetPanelAreaStateForPushThread extends ParentAsyncThread {
	
	/**
	 * Written in doInBackground and read in onPostExecute; it may be null or "-1" after a failed
	 * request.
	 */
	private String state;

    public GetPanelAreaStateForPushThread(Context myContext, Observer ob) {
		super(myContext,ob);
	}

    @Override
	protected void onPostExecute(Boolean res) {
    	if (res) {
	    	// If the panel was cleared between the two phases, neither the success nor the failure
	    	// callback fires.
	    	if (UserSession.getInstance().getCurrentPanel() != null) {

	    			setOnGetStateForPushComplete(state);
	    	}
    	} else
    	{
			setOnGetStatusFailed();
    	}

        super.onPostExecute(res);
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
    	super.doInBackground(params);

    	PanelModel panel = UserSession.getInstance().getCurrentPanel();
    	if (panel != null) {
    		state = panel.GetAreasStateForPushServer();
    		
    		// "-1" marks a failed state request
    		if (state != null && !state.equals("-1")) {
    			return panel.GetTroublesServer();
    		}
    	}
    	return false;
    }
}
