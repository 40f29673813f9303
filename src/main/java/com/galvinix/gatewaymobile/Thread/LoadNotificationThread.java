/*
 * Loads the current panel's notifications in the background and tells the observer whether that
 * worked; with no panel selected, no request is made and failure is reported.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class LoadNotificationThread extends ParentAsyncThread {

	public LoadNotificationThread(Context myContext, Observer ob) {
		super(myContext, ob);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		super.doInBackground(params);
		return (UserSession.getInstance().getCurrentPanel() != null) && UserSession.getInstance().getCurrentPanel().GetNotificationServer();
	}

	@Override
	protected void onPostExecute(Boolean res) {
		if (res) 
			setOnLoadNotificationComplete();
		else
			setOnLoadNotificationFailed();
		
		super.onPostExecute(res);
	}

}
