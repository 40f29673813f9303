/*
 * Refreshes the output states of the session's current panel in the background and passes the
 * panel's output list to the observer on success.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class GetOutputsStatusThread extends ParentAsyncThread {

	public GetOutputsStatusThread(Context myContext, Observer ob) {
		super(myContext, ob);
	}

	@Override
	protected void onPostExecute(Boolean res) {
		// The panel is read from the session again on the UI thread; if it is gone by now, failure
		// is reported.
		if (res && UserSession.getInstance().getCurrentPanel() != null) {
			setOnGetStatusComplete(UserSession.getInstance()
					.getCurrentPanel().getOutputs());
		} else {
			setOnGetStatusFailed();
		}

		super.onPostExecute(res);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		super.doInBackground(params);

		Boolean res = false;
		res = (UserSession.getInstance().getCurrentPanel() != null)
				&& UserSession.getInstance().getCurrentPanel()
						.GetOutputsStatusServer();
		return res;
	}

}
