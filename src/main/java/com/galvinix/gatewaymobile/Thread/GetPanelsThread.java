/*
 * Loads the user's panel list through the session in the background; success tells the observer
 * the list is ready, and failure is reported as a login failure.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class GetPanelsThread extends ParentAsyncThread {

	public GetPanelsThread(Context myContext, Observer ob) {
		super(myContext, ob);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			setOnGetPanelListComplete();
		} else
			setOnLoginFailed();
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return UserSession.getInstance().getPanelsServer();
	}
}
