/*
 * Downloads the user list of the session's current panel in the background and tells the observer
 * whether that succeeded.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class GetUsersOfPanelThread extends ParentAsyncThread {
	  

	public GetUsersOfPanelThread(Context myContext, Observer ob) {
		super(myContext, ob);
	}	  

    @Override
    protected void onPostExecute(Boolean res) {
    	if (res) {
			setOnGetUsersOfPanelComplete();
    	} else
    	{
			setGetOnUsersOfPanelFailed();
    	}
    	super.onPostExecute(res);
    }
 
    @Override
    protected Boolean doInBackground(String... params) {
    	super.doInBackground(params);
		// A missing panel short-circuits to false, so no request is made and the failure callback
		// fires.
		Boolean res = (UserSession.getInstance().getCurrentPanel() != null) && UserSession.getInstance().getCurrentPanel().getUsersOfPanelServer();
		return res;
    }

}
