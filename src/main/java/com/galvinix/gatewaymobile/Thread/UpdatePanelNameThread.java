/*
 * Renames a given panel on the server through the user session in the background, then fires the
 * update-complete or update-failed callback before the parent's post-processing.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;

public class UpdatePanelNameThread extends ParentAsyncThread {
	
	private String newPanelName;
	private PanelModel panel;


	public UpdatePanelNameThread(Context context, Observer mObserver, PanelModel panel, String newPanelName) {
		super(context, mObserver);
		this.panel= panel;
		this.newPanelName = newPanelName;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(result)
			setOnUpdatePanelComplete();						
		else setOnUpdatePanelFailed();
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		// Unlike the sibling tasks, this does not call super.doInBackground first.
		return UserSession.getInstance().updatePanelNameServer(panel, newPanelName); 
		
	}

}
