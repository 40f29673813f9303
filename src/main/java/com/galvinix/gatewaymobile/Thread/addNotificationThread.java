/*
 * Registers a notification key with the current panel's server and reloads its notifications in
 * the background, then fires the notification-loaded or notification-failed callback.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class addNotificationThread  extends ParentAsyncThread {
	private String key;

	public addNotificationThread(Context context, Observer mObserver, String key) {
		super(context, mObserver);
		this.key = key;
		
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		super.doInBackground(arg0);
		// The && chain stops early: with no panel, or when adding fails, the reload is skipped and
		// the result is false.
		return UserSession.getInstance().getCurrentPanel() != null
				&& UserSession.getInstance().getCurrentPanel().addNotificationServer(key) && UserSession.getInstance().getCurrentPanel().GetNotificationServer();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result)
			setOnLoadNotificationComplete();
		else {
			setOnLoadNotificationFailed();
		}
		super.onPostExecute(result);
	}
}
