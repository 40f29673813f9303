/*
 * Sends an installer-access mode to the current panel's server on a background thread, then
 * reports success or failure through the parent task's callbacks before the parent's own
 * post-processing runs.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class UpdateInstallerAccessThread extends ParentAsyncThread {
	private int updateInstallerAccessMode;
	
	
	public UpdateInstallerAccessThread(Context context, Observer mObserver, int updateInstallerAccessMode) {
		super(context, mObserver);
		this.updateInstallerAccessMode = updateInstallerAccessMode;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(result){
			setOnGetInstallerAccessComplete();
		} else{
			setOnGetInstallerAccessFailed();
		}
		super.onPostExecute(result);
	}


	@Override
	protected Boolean doInBackground(String... arg0) {
		super.doInBackground(arg0);
		
		// Short-circuits to false when no current panel is selected, so the failure callback
		// fires.
		return UserSession.getInstance().getCurrentPanel()!=null && UserSession.getInstance().getCurrentPanel().updateInstallerAccessServer(updateInstallerAccessMode) ;
	}
	
	

}
